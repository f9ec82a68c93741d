package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** Stand-in for MagicIndicator's indicator: told which of the titles' frames is selected. */
public interface IPagerIndicator {
    /**
     * Takes the frame's pixel edges here, while MagicIndicator's takes the page position.
     */
    void onPageSelected(int left, int right);
}
