package sticker;

/**
 * Told when a touch outside every sticker should take the current one out of edit mode.
 */
public interface StickerDeselectCallback {
    void onDeselect();
}
