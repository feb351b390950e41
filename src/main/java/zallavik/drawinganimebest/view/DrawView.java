/*
 * Records finger strokes as Paths and replays them. onTouchEvent builds the current stroke over
 * down, move and up events. Each stroke takes a Paint built from the colour, width and eraser
 * settings of that moment, so later setter calls affect only new strokes. onDraw paints undoList
 * in order, and undo and redo pop the last stroke from one list onto the other. zoomEnabled and
 * paintEnable decide whether a touch is passed on, swallowed or drawn.
 */
package zallavik.drawinganimebest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the hint image that paints finger strokes. Each stroke keeps its own
 * Paint (colour, width, eraser), so undo and redo move whole strokes between two stacks. While
 * zoom is on it paints nothing and lets touches through to the view below.
 */
public class DrawView extends View {

    /**
     * Told when a finger starts a stroke.
     */
    public interface DrawTouch {
        void onDrawTouch();
    }

    /**
     * Runs after each finished stroke.
     */
    public interface DrawEvent {
        void onDrawEvent();
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * Strokes on screen, oldest first, and the last is the next to undo; a stroke in progress is
     * already in the list.
     */
    private final List<Stroke> undoList = new ArrayList<>();
    /**
     * Undone strokes, with the last one undone at the end; a new stroke empties it, so redo works
     * only right after undo.
     */
    private final List<Stroke> redoList = new ArrayList<>();
    /**
     * The stroke under the finger, or null between gestures; while it is null, move and up events
     * add nothing.
     */
    private Stroke current;
    private float lastX, lastY;

    private int drawingColor = Color.BLACK;
    private int paintWidth = 10;
    private boolean paintEnable = true;
    private boolean eraserEnable = false;
    private boolean zoomEnabled = false;

    private DrawTouch drawTouch;
    private DrawEvent drawEvent;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A layer of its own, so an eraser stroke clears only this view's strokes and the hint
        // below shows through.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : undoList) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            // Returning false on down means the rest of that gesture is not sent to this view.
            return false;
        }
        if (!paintEnable) {
            // Consumed but not drawn, so the touch does not reach the view below.
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                // Added on down so the stroke is visible while it is drawn; starting a stroke ends
                // any chance to redo.
                undoList.add(current);
                redoList.clear();
                lastX = x;
                lastY = y;
                if (drawTouch != null) {
                    drawTouch.onDrawTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Curves to the midpoint with the last point as control, which smooths the
                    // line: last point (0,0) and finger (10,20) give a curve ending at (5,10).
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // Closes the gap from the last midpoint to the lift point.
                    current.path.lineTo(x, y);
                    current = null;
                    // Runs once per finished stroke, on cancel as well as up.
                    if (drawEvent != null) {
                        drawEvent.onDrawEvent();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(paintWidth);
        paint.setColor(drawingColor);
        if (eraserEnable) {
            // CLEAR wipes pixels under the stroke within the saved layer, whatever the colour is.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    public void onClickUndo() {
        if (!undoList.isEmpty()) {
            // Moves the stroke object itself, so redo restores it with its own paint.
            redoList.add(undoList.remove(undoList.size() - 1));
            invalidate();
        }
    }

    public void onClickRedo() {
        if (!redoList.isEmpty()) {
            undoList.add(redoList.remove(redoList.size() - 1));
            invalidate();
        }
    }

    public int getUndoSize() {
        return undoList.size();
    }

    public int getRedoSize() {
        return redoList.size();
    }

    /**
     * Removes every stroke; nothing is left to undo or redo.
     */
    public void clearDrawing() {
        undoList.clear();
        redoList.clear();
        current = null;
        invalidate();
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        // Stops tracking the stroke in progress; what was drawn so far stays in undoList.
        current = null;
    }

    public boolean getZoomEnabled() {
        return zoomEnabled;
    }

    public void setPaintEnable(boolean paintEnable) {
        this.paintEnable = paintEnable;
    }

    /**
     * With true, the following strokes erase instead of paint.
     */
    public void setEraserEnable(boolean eraserEnable) {
        this.eraserEnable = eraserEnable;
    }

    public void setDrawingColor(int color) {
        drawingColor = color;
    }

    public void setDrawingStroke(int width) {
        paintWidth = width;
    }

    public int getPaintWidth() {
        return paintWidth;
    }

    public void setDrawlisteners(DrawTouch drawTouch) {
        this.drawTouch = drawTouch;
    }

    public void setEvent(DrawEvent drawEvent) {
        this.drawEvent = drawEvent;
    }
}
