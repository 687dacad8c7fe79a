package com.torbelor.njmotecpark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view. Cells are numbered 0..8 row by row. A touch that passes over a cell adds
 * it once; lifting the finger reports the cells in order as one string (e.g. "0124") to the listener.
 */
public class GestureLockView extends View {

    public interface OnPatternListener {
        void onPatternDone(String pattern);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selected = new ArrayList<>();
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    private float touchX;
    private float touchY;
    private boolean drawing;
    private OnPatternListener listener;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.LTGRAY);
        selectedPaint.setColor(Color.parseColor("#1565C0"));
        linePaint.setColor(Color.parseColor("#1565C0"));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Removes the drawn pattern. */
    public void clearPattern() {
        selected.clear();
        drawing = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cellW = w / 3f;
        float cellH = h / 3f;
        radius = Math.min(cellW, cellH) / 4f;
        linePaint.setStrokeWidth(radius / 4f);
        for (int i = 0; i < 9; i++) {
            centerX[i] = cellW * (i % 3) + cellW / 2;
            centerY[i] = cellH * (i / 3) + cellH / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX[i], centerY[i], radius, selected.contains(i) ? selectedPaint : circlePaint);
        }
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(centerX[a], centerY[a], centerX[b], centerY[b], linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                drawing = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                StringBuilder pattern = new StringBuilder();
                for (int cell : selected) {
                    pattern.append(cell);
                }
                listener.onPatternDone(pattern.toString());
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Adds the cell whose circle lies under (x, y), if it is not in the pattern yet. */
    private void addCellAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
                selected.add(i);
                return;
            }
        }
    }
}
