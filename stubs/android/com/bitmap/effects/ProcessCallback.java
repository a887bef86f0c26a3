// Stand-in for the blur library's ProcessCallback (com.bitmap.effects is not served).
package com.bitmap.effects;

public interface ProcessCallback {
    void onProcessed();
}
