// Stand-in for the image loader's scale types: each maps to the Universal Image Loader type of the same name.
package com.a.a.b.a;

public enum d {
    IN_SAMPLE_POWER_OF_2
}
