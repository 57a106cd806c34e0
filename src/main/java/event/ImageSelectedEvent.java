package event;

/**
 * Posted when a restored backup selects a car: its index and the image resource shown for it.
 */
public class ImageSelectedEvent {
    private final int selectedCar;
    private final int imageResId;

    public ImageSelectedEvent(int selectedCar, int imageResId) {
        this.selectedCar = selectedCar;
        this.imageResId = imageResId;
    }

    public int getSelectedCar() {
        return selectedCar;
    }

    public int getImageResId() {
        return imageResId;
    }
}
