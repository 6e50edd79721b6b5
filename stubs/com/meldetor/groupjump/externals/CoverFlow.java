// Stand-in for a vendored cover-flow widget (com.meldetor.groupjump.externals.CoverFlow), whose
// source is not in the project; written from its caller, MyCardDetailsActivity.
package com.meldetor.groupjump.externals;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose children turn away and sink back the further they are from its centre, so the
 * selected card faces the viewer and its neighbours lie angled at its sides.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	/** Rotation, in degrees, of a child at the edge of the gallery or beyond. */
	private static final float MAX_ROTATION = 60f;
	/** Depth, in pixels, by which such a child is pushed back. */
	private static final float MAX_DEPTH = 120f;

	private final Camera camera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCentre = child.getLeft() + child.getWidth() / 2;
		float distance = centre > 0 ? (childCentre - centre) / (float) centre : 0f;
		distance = Math.max(-1f, Math.min(1f, distance));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0f, 0f, Math.abs(distance) * MAX_DEPTH);
		camera.rotateY(-distance * MAX_ROTATION);
		camera.getMatrix(matrix);
		camera.restore();
		// Turns the child about its own centre rather than its top-left corner.
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
