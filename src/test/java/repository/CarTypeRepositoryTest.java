/*
 * Checks that CarTypeRepository.getCarTypes filters car types by axle count and, when given one,
 * by a code. Every type returned for 4 has four axles, and the code narrows that set. Axle count 0
 * with no code returns more types than the four-axle set. The test runs on the plain Android
 * Application, so the app's own start-up takes no part.
 */
package repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalnozo.britevio.domain.CarType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarTypeRepositoryTest {

    @Test
    public void filtersCarTypeNamesByAxleCountAndCode() {
        CarTypeRepository repository = new CarTypeRepository(RuntimeEnvironment.getApplication());

        List<String> fourAxles = new ArrayList<>();
        for (CarType carType : repository.getCarTypes(4, null)) {
            assertEquals(4, carType.getAxleCount());
            fourAxles.add(carType.getFileName());
        }
        assertTrue(fourAxles.contains("carx4xe04x111x111x111x111.png"));
        assertTrue(fourAxles.contains("carx4xe05x111x311x121x122.png"));

        List<String> byCode = new ArrayList<>();
        // The code "1000x1000x2000x2000" must keep the e05 type and drop the e04 type. Only these
        // two file names are checked, not the whole result.
        for (CarType carType : repository.getCarTypes(4, "1000x1000x2000x2000")) {
            byCode.add(carType.getFileName());
        }
        assertTrue(byCode.contains("carx4xe05x111x311x121x122.png"));
        assertFalse(byCode.contains("carx4xe04x111x111x111x111.png"));

        // Getting more than the four-axle set shows that 0 does not limit the axle count.
        assertTrue(repository.getCarTypes(0, null).size() > fourAxles.size());
    }
}
