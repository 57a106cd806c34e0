package event;

/**
 * Posted when the device confirms a new car selection: its index and the image resource shown
 * for it (0 when there is none).
 */
public class CarSelectedEvent {
    private final int selectedCar;
    private final int selectedCarResId;

    public CarSelectedEvent(int selectedCar, int selectedCarResId) {
        this.selectedCar = selectedCar;
        this.selectedCarResId = selectedCarResId;
    }

    public int getSelectedCar() {
        return selectedCar;
    }

    public int getSelectedCarResId() {
        return selectedCarResId;
    }
}
