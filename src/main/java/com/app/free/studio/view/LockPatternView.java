/*
 * Tracks one touch gesture over a grid split into equal thirds of the view. A down event resets
 * the pattern and display mode. Down and move events append each newly hit dot, and an up event
 * hands a copy of the pattern to the listener. Drawing reads the same pattern and displayMode, so
 * a Wrong mode turns the path red until the next touch or clearPattern.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots. A gesture that starts on a dot joins each further dot it crosses once, and
 * the finished pattern goes to the listener.
 */
public class LockPatternView extends View {

	public interface PatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternDetected(List<PatternCell> pattern);
	}

	public enum PatternDisplayMode {
		Correct, Wrong
	}

	/**
	 * One dot of the grid.
	 */
	public static final class PatternCell {
		public final int row, column;

		private PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	/**
	 * The nine cells are shared instances, so contains and listeners can compare cells by
	 * identity.
	 */
	private static final PatternCell[][] CELLS = new PatternCell[3][3];

	static {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				CELLS[row][column] = new PatternCell(row, column);
			}
		}
	}

	private PatternListener listener;
	PatternDisplayMode displayMode = PatternDisplayMode.Correct;
	private boolean pathVisible;
	private boolean vibrateEnabled;
	/**
	 * Holds cells in the order they were hit and never holds one twice.
	 */
	final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(0x88ffffff);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setVibrateEnabled(boolean enabled) {
		this.vibrateEnabled = enabled;
	}

	public void setPathVisible(boolean visible) {
		this.pathVisible = visible;
		invalidate();
	}

	public void setDisplayMode(PatternDisplayMode mode) {
		this.displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		displayMode = PatternDisplayMode.Correct;
		if (listener != null)
			listener.onPatternCleared();
		invalidate();
	}

	private float centerX(int column) {
		return (column + 0.5f) * getWidth() / 3f;
	}

	private float centerY(int row) {
		return (row + 0.5f) * getHeight() / 3f;
	}

	/**
	 * The dot whose centre lies within a third of a cell of (x, y), or null.
	 */
	private PatternCell cellAt(float x, float y) {
		float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
		int column = (int) (x / cellWidth), row = (int) (y / cellHeight);
		// Negative coordinates are checked directly because (int) truncates -0.5 to 0.
		if (x < 0 || y < 0 || column > 2 || row > 2)
			return null;
		float dx = (x - centerX(column)) / cellWidth;
		float dy = (y - centerY(row)) / cellHeight;
		// Offsets are in cell units, so 1/9 means within a third of a cell: dx = 0.3 and dy = 0.1
		// give 0.1, under 0.111, which is a hit.
		return dx * dx + dy * dy <= 1 / 9f ? CELLS[row][column] : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			displayMode = PatternDisplayMode.Correct;
			// Falls through: the dot under the finger starts the pattern.
		case MotionEvent.ACTION_MOVE:
			PatternCell cell = cellAt(event.getX(), event.getY());
			// A dot that was already joined is skipped, so crossing it again adds nothing; a dot
			// jumped over between two moves is not filled in.
			if (cell != null && !pattern.contains(cell)) {
				// onPatternStart fires on the first dot hit, which may come on a move rather than
				// on the down event.
				if (pattern.isEmpty() && listener != null)
					listener.onPatternStart();
				pattern.add(cell);
				if (vibrateEnabled)
					((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE))
							.vibrate(30);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty() && listener != null)
				listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
			break;
		}
		// Always consuming keeps the gesture's move and up events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 300 x 300 view gives dots of radius 10, rings of radius 20 around joined dots and a
		// path 10 px wide.
		float radius = Math.min(getWidth(), getHeight()) / 30f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
			}
		}
		if (!pathVisible)
			return;
		pathPaint.setColor(displayMode == PatternDisplayMode.Wrong ? Color.RED : Color.WHITE);
		pathPaint.setStrokeWidth(radius);
		PatternCell last = null;
		for (PatternCell cell : pattern) {
			float x = centerX(cell.column), y = centerY(cell.row);
			canvas.drawCircle(x, y, radius * 2, pathPaint);
			if (last != null)
				canvas.drawLine(centerX(last.column), centerY(last.row), x, y, pathPaint);
			last = cell;
		}
	}
}
