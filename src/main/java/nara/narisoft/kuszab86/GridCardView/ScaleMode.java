/*
 * Integer codes for the image scale modes that the ScaleType property stores, kept only at source
 * level.
 */
package nara.narisoft.kuszab86.GridCardView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScaleMode {

    /**
     * Must match the ScaleType property, which defaults to 0 (CENTER_CROP).
     */
    int CENTER_CROP = 0;
    int FIT_CENTER = 1;
    int FIT_XY = 2;
    int CENTER_INSIDE = 3;


}
