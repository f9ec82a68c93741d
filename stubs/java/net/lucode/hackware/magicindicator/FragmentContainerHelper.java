package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MagicIndicator's helper that selects a page on the indicators it is attached to. */
public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();
    private int selected = -1;

    public void attachMagicIndicator(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    public void handlePageSelected(int index) {
        handlePageSelected(index, false);
    }

    public void handlePageSelected(int index, boolean smooth) {
        if (index == selected) {
            return;
        }
        // smooth is ignored, so the selection jumps without animation.
        selected = index;
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(index);
        }
    }
}
