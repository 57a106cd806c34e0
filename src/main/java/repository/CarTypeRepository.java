package repository;

import android.content.Context;

import com.zalnozo.britevio.domain.CarType;

import java.util.ArrayList;
import java.util.List;

import kr.co.judico.britevio.R;

/**
 * Car types from the image names in R.array.car_type. A name reads
 * "carx{axle count}x{model}x{3-digit code per axle}..." (an optional ".png" ends it); the middle
 * digit of each axle's code is its group, 1 truck or 2 trailer. The axle code the screens search
 * for is that digit times 1000 per axle, joined by "x": "carx4xe05x111x311x121x122" has 4 axles
 * and axle code "1000x1000x2000x2000".
 */
public class CarTypeRepository {

    public Context context;

    public CarTypeRepository(Context context) {
        this.context = context;
    }

    /**
     * Car types in array order. An axle count of 0 matches every count, a null axle code every code.
     */
    public List<CarType> getCarTypes(int axleCount, String axleCode) {
        List<CarType> carTypes = new ArrayList<>();
        for (String name : context.getResources().getStringArray(R.array.car_type)) {
            CarType carType = toCarType(name);
            if (axleCount != 0 && carType.getAxleCount() != axleCount) {
                continue;
            }
            if (axleCode != null && !axleCode.equals(carType.getAxleCode())) {
                continue;
            }
            carTypes.add(carType);
        }
        return carTypes;
    }

    public final CarType toCarType(String name) {
        String[] parts = name.replace(".png", "").split("x");
        CarType carType = new CarType();
        carType.setFileName(name);
        carType.setAxleCount(parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        StringBuilder axleCode = new StringBuilder();
        for (int i = 3; i < parts.length; i++) {
            axleCode.append(i > 3 ? "x" : "").append((parts[i].charAt(1) - '0') * 1000);
        }
        carType.setAxleCode(axleCode.toString());
        return carType;
    }
}
