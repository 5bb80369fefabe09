/*
 * Draws a 3x3 dot grid and turns one-finger touches into an ordered list of cells. onTouchEvent
 * passes each touch point through hitCell and addCell, which fill the pattern list and the drawn
 * grid together; onDraw paints from both. The listener hears a start, each added cell, the
 * finished pattern and a clear, and gets a new copy of the list each time. setPattern and
 * clearPattern change the same state from code without telling the listener.
 */
package bratania.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a pattern with one finger. Touches are reported to
 * the OnPatternListener; a cell is added when the finger comes near its dot, together with a dot
 * it jumped over in a straight line.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid, row and column 0 to 2.
     */
    public static class Cell implements Parcelable {
        /**
         * The view uses row and column directly as indices into its 3x3 drawn array.
         */
        final int row;
        final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            // Equal when row and column match, so a Cell rebuilt from a parcel equals the one the
            // view created.
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives 0 to 8 for grid cells, consistent with equals, and the same index that
            // patternToSha1 hashes.
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Row is written before column; createFromParcel reads them back in that order.
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Creator<Cell> CREATOR = new Creator<Cell>() {
            @Override
            public Cell createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so the first readInt is the row,
                // matching writeToParcel.
                return new Cell(source.readInt(), source.readInt());
            }

            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    /**
     * How the pattern is shown: Correct while drawing or accepted, Animate for a stored pattern
     * shown to be drawn again, Wrong for a rejected one.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * Each list handed to these methods is a new copy, so the listener may keep it while drawing
     * goes on.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_DOT = 0xffbdbdbd;
    private static final int COLOR_CORRECT = 0xff33b5e5;
    private static final int COLOR_WRONG = 0xffff4444;

    /**
     * Cells in the order they were taken; a touch gesture takes each dot at most once, hence room
     * for 9.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * drawn[row][column] is set for every cell in pattern, so handleMove skips taken dots and
     * onDraw rings them.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * True from the first cell hit in a gesture until it is lifted or cancelled; while true,
     * onDraw extends the line to the finger.
     */
    private boolean inProgress;
    /**
     * Last touch point, used only for that trailing segment.
     */
    private float touchX, touchY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // 240 dp in pixels, for example 480 px at density 2.
        int minSize = (int) (240 * getResources().getDisplayMetrics().density);
        setMinimumWidth(minSize);
        setMinimumHeight(minSize);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Shows the given pattern in the given mode; the listener is not told.
     */
    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        resetPattern();
        for (Cell cell : pattern) {
            this.pattern.add(cell);
            drawn[cell.row][cell.column] = true;
        }
        setDisplayMode(displayMode);
    }

    /**
     * Empties the grid and goes back to Correct; the listener is not told.
     */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The smaller side wins so the grid is square, for example 600 by 900 becomes 600 by 600.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        // A third of the width inside the padding, for example 300 px wide with 15 px padding on
        // each side gives 90 px cells.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // With 15 px left padding and 90 px cells, column 2 is centred at 15 + 180 + 45 = 240.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /**
     * The cell whose dot is near (x, y), or null. "Near" is within 35% of a cell from its centre.
     */
    private Cell hitCell(float x, float y) {
        for (int row = 0; row < 3; row++) {
            // A whole row is skipped when y is outside its band; with 90 px cells the band is 31.5
            // px above and below the centre, so the gaps between dots hit nothing.
            if (Math.abs(y - centerY(row)) > cellHeight() * 0.35f) {
                continue;
            }
            for (int column = 0; column < 3; column++) {
                if (Math.abs(x - centerX(column)) <= cellWidth() * 0.35f) {
                    // Bands of 0.35 of a cell never overlap, so at most one column can match.
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // A straight jump over a dot (e.g. from a corner to the opposite corner of a side)
            // takes that dot too.
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Differences lie in -2..2, and both are even only when each is 0 or 2 steps: (0,0) to
            // (2,2) takes (1,1), and (0,0) to (0,2) takes (0,1), while (0,0) to (1,2) has an odd
            // difference and takes nothing.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                int middleRow = last.row + dRow / 2;
                int middleColumn = last.column + dColumn / 2;
                // A middle dot already taken is not added again, so no cell appears twice.
                if (!drawn[middleRow][middleColumn]) {
                    pattern.add(new Cell(middleRow, middleColumn));
                    drawn[middleRow][middleColumn] = true;
                }
            }
        }
        pattern.add(cell);
        drawn[cell.row][cell.column] = true;
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    private void handleMove(float x, float y) {
        Cell cell = hitCell(x, y);
        // Points over a dot already taken add nothing, so passing back across the grid is
        // harmless.
        if (cell != null && !drawn[cell.row][cell.column]) {
            if (!inProgress) {
                inProgress = true;
                // The first new cell starts the gesture: the mode goes back to Correct so an
                // earlier Wrong colour is dropped, and onPatternStart comes before the first
                // onPatternCellAdded.
                displayMode = DisplayMode.Correct;
                if (listener != null) {
                    listener.onPatternStart();
                }
            }
            addCell(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every touch-down wipes the previous pattern; inProgress is cleared so the first
                // hit begins a new gesture.
                resetPattern();
                inProgress = false;
                handleMove(x, y);
                // A touch-down away from every dot leaves inProgress false, so the listener hears
                // a clear instead of a start.
                if (!inProgress && listener != null) {
                    listener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are replayed in order, so a fast swipe still
                // takes dots it crossed between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The gesture ends, but the cells stay on screen until the next touch or a call
                // from code, for example setting Wrong.
                if (!pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that had taken a cell is wiped and reported.
                if (inProgress) {
                    inProgress = false;
                    resetPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            default:
                // Other actions, such as a second pointer, neither store the point nor redraw.
                return true;
        }
        touchX = x;
        touchY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(cellWidth(), cellHeight());
        // Animate uses the same colour as Correct; only Wrong changes it.
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        if (!pattern.isEmpty()) {
            // rewind empties the reused path so each draw builds the line afresh.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            paint.setStyle(Paint.Style.STROKE);
            // Sizes follow the smaller cell side, for example 90 px cells give a 7.2 px line.
            paint.setStrokeWidth(size * 0.08f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(color);
            // Set after setColor, which also sets alpha; the later setColor calls for the dots
            // make them opaque again.
            paint.setAlpha(128);
            canvas.drawPath(path, paint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float cx = centerX(column);
                float cy = centerY(row);
                // A taken dot gets a ring of radius 0.3 and a centre of 0.1 of a cell, and any
                // other dot gets a small grey disc.
                if (drawn[row][column]) {
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(size * 0.03f);
                    canvas.drawCircle(cx, cy, size * 0.3f, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, size * 0.1f, paint);
                } else {
                    paint.setColor(COLOR_DOT);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, size * 0.08f, paint);
                }
            }
        }
    }
}
