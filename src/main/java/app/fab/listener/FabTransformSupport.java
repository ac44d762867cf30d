/*
 * Extends the Material sheet transformation behaviour without adding or changing anything.
 */
package app.fab.listener;

import com.google.android.material.transformation.FabTransformationSheetBehavior;

public class FabTransformSupport extends FabTransformationSheetBehavior {
}
