/*
 * Splits a string into drawable lines with a TextPaint and draws them. setText or setTextAndPaint
 * first cuts the text at newlines into lineRanges, can set the width to the widest line, then
 * measureLines breaks each line at the current width into layoutRanges and updates width and
 * leftInset. Both range tables are reused and grown, and end at a row whose start is -1.
 * updateRenderer copies the bounds, ranges, paint and text into a LayoutRenderer under a lock;
 * commit then swaps that snapshot in for drawing.
 */
package ly.img.android.pesdk.backend.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextPaint;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;

public class TextLayout {
  private TextPaint textPaint;
  private int lineCount = 0;
  private String text = "";
  private Paint.FontMetrics fontMetrics;
  private int width = 0;
  /**
   * Newline-separated [start, end) character ranges, ending at a row whose start is -1. Rows past
   * the marker are stale.
   */
  private int[][] lineRanges = new int[100][2];
  /**
   * Wrapped [start, end) ranges actually drawn, one per visual line, ending at a -1 row like
   * lineRanges.
   */
  private int[][] layoutRanges = new int[100][2];

  /**
   * How far glyphs reach left of x = 0 (the largest -bounds.left), used as the negative left edge
   * in fillBounds.
   */
  private int leftInset = 0;
  private LayoutRenderer renderer = new LayoutRenderer();
  private boolean wordWrap = true;
  private boolean autoWidth = false;

  public TextLayout() {
    this(null);
  }

  public TextLayout(TextPaint textPaint) {
    if (textPaint == null) {
      textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setTextSize(1000);
      textPaint.setTextAlign(Paint.Align.LEFT);
      textPaint.setTypeface(Typeface.DEFAULT);

      textPaint.setAntiAlias(true);

      textPaint.setSubpixelText(true);
      textPaint.setHinting(Paint.HINTING_OFF);
    }
    this.textPaint = textPaint;

    width = 0;
  }

  public static InputFilter createCharacterFilter() {
    // Rejects a whole inserted chunk by returning "" if any character's Character.getType is 19 or
    // 28. Returning null keeps the input unchanged, as InputFilter defines.
    return (source, start, end, dest, dstart, dend) -> {
      int i;
      for (i = start; i < end; i++) {
        int type = Character.getType(source.charAt(i));
        if ((type == (byte) 19) ||
            (type == (byte) 28)) {
          return "";
        }
      }
      return null;
    };
  }

  /**
   * The width must be set before measureLines, because the line breaks are found against it.
   */
  private void relayout(boolean splitLines) {
    computeLineRanges();
    if (splitLines) {
      width = computeMaxLineWidth();
    }
    measureLines();
  }

  /**
   * Example: "a\n\nb" gives [0,1], [2,2], [3,4], then -1. A trailing newline adds no empty last
   * line, and empty text yields only the marker.
   */
  private int[][] computeLineRanges() {
    int lineStart = 0;
    int lineCounter = 0;
    for (int index = 0; index < text.length(); index++) {
      if (text.charAt(index) == '\n') {
        if (lineCounter >= lineRanges.length) {
          lineRanges = growRanges(lineRanges);
        }
        lineRanges[lineCounter][0] = lineStart;
        lineRanges[lineCounter][1] = index;
        lineStart = index + 1;
        lineCounter++;
      }
    }
    if (lineStart < text.length()) {
      if (lineCounter >= lineRanges.length) {
        lineRanges = growRanges(lineRanges);
      }
      lineRanges[lineCounter][0] = lineStart;
      lineRanges[lineCounter][1] = text.length();
      lineCounter++;
    }
    // This check keeps a free row for the end marker even when every row is used.
    if (lineCounter >= lineRanges.length) {
      lineRanges = growRanges(lineRanges);
    }
    // -1 marks the end of the used ranges
    lineRanges[lineCounter][0] = -1;
    return lineRanges;
  }

  /**
   * Clears the cached font metrics so that heights are read again from a paint whose size or
   * typeface changed.
   */
  public void invalidate(boolean splitWords) {
    fontMetrics = null;
    relayout(splitWords);
  }

  public void setWordWrap(boolean wordWrap) {
    this.wordWrap = wordWrap;
  }

  public void setAutoWidth(boolean autoWidth) {
    this.autoWidth = autoWidth;
  }

  /**
   * top is negative, so this spans the full glyph box: top -900 and bottom 250 give 1150.
   */
  public float getLineHeight() {
    Paint.FontMetrics fMetrics = getFontMetrics();
    return fMetrics.bottom - fMetrics.top;
  }

  public TextPaint getTextPaint() {
    return textPaint;
  }

  public String getText() {
    return text;
  }

  public float getHeightBelowAscent() {
    Paint.FontMetrics fontMetrics = getFontMetrics();
    return fontMetrics.bottom - fontMetrics.ascent;
  }

  public int getWidth() {
    return width;
  }

  public LayoutRenderer getRenderer() {
    return renderer;
  }

  public void updateRenderer() {
    MultiRect pendingBounds = MultiRect.obtain();
    fillBounds(pendingBounds);

    renderer.submit(pendingBounds, layoutRanges, textPaint, text, getWidth());
    // Safe to recycle here because submit copies the bounds into its own MultiRect.
    pendingBounds.recycle();
  }

  /**
   * Only sets width to the widest newline line plus one; the wrapped lines are not recomputed.
   */
  public int measureWidth() {
    return clampWidth(Integer.MAX_VALUE);
  }

  /**
   * Re-breaks every line at the new width, so this is the call that changes layoutRanges and
   * getTotalHeight.
   */
  public void setWidth(int width) {
    this.width = width;
    measureLines();
  }

  public Paint.FontMetrics getFontMetrics() {
    Paint.FontMetrics metrics = fontMetrics;
    if (metrics == null) {
      fontMetrics = textPaint.getFontMetrics();
      metrics = fontMetrics;

    }
    return metrics;
  }

  public int clampWidth(int newWidth) {
    int maxWidth = computeMaxLineWidth();

    width = Math.min(maxWidth, newWidth);

    return width;
  }

  // region MultipleLineSpecific
  public void setText(String text, boolean wordWrap) {
    setTextAndPaint(text, wordWrap, null);
  }

  /**
   * Binary-searches a width whose width/height ratio meets the target, trying widths from 0 up to
   * twice the single-line width. Text that neither word-wraps nor contains an inner space just
   * takes its widest line.
   */
  public void fitToRatio(float ratio) {
    if (wordWrap || text.trim().contains(" ")) {
      final String text = this.text;
      int textLen = text.length();

      int minTextWidth = 0;
      int bestTextWidth = measureTextWidth(text, 0, textLen);

      int maxTextWidth = bestTextWidth - 1;
      int maxWidth = maxTextWidth << 1;

      // binary search for the width whose width/height ratio matches the requested ratio
      while (true) {
        if (minTextWidth > maxWidth) {
          bestTextWidth = maxTextWidth;
          break;
        }
        final int middle = minTextWidth + ((maxWidth - minTextWidth) >> 1);
        setWidth(middle);
        // This is float division because getTotalHeight is a float. Taller wrapped text lowers the
        // ratio, so a ratio above the target means the width is too wide.
        float tempRatio = middle / getTotalHeight();
        if (ratio < tempRatio) {
          maxWidth = middle - 1;
          maxTextWidth = maxWidth;
        } else if (ratio > tempRatio) {
          minTextWidth = middle + 1;
          // Widening has reached the full single-line width, so further trials cannot add height.
          if (minTextWidth >= bestTextWidth) {
            break;
          }
        } else {
          // For an exact match the width ends as middle, after the +1 below.
          bestTextWidth = middle - 1;
          break;
        }
      }
      // Ends with the last width that came out too wide, or with about the single-line width when
      // no trial was too wide or widening reached it.
      setWidth(bestTextWidth + 1);
    } else {
      measureWidth();
    }
  }

  protected int computeMaxLineWidth() {
    int maxLineWidth = 0;
    for (int index = 0; index < lineRanges.length; index++) {
      if (lineRanges[index][0] == -1) {
        break;
      }
      maxLineWidth = Math.max(maxLineWidth, measureTextWidth(text, lineRanges[index][0], lineRanges[index][1]));
    }
    // Adds one so the widest line still fits when breaking against this width; with no lines the
    // result is 1.
    return maxLineWidth + 1;
  }

  protected void measureLines() {
    lineCount = 0;
    int cursor = 0;
    for (int index = 0; index < lineRanges.length; index++) {
      if (lineRanges[index][0] == -1) {
        break;
      }
      final int lineEnd = lineRanges[index][1];
      int lineStart = lineRanges[index][0];
      // An empty line still gets a range so blank lines keep their height in getTotalHeight and
      // draw.
      if (lineStart == lineEnd) {
        if (cursor >= layoutRanges.length) {
          layoutRanges = growRanges(layoutRanges);
        }
        layoutRanges[cursor][0] = lineStart;
        layoutRanges[cursor][1] = lineEnd;
        cursor++;
        continue;
      }
      // findBreakIndex always returns a value past lineStart, so each pass advances by at least
      // one character.
      while (lineStart < lineEnd) {
        int breakIndex = findBreakIndex(text, lineStart, lineEnd);
        if (cursor >= layoutRanges.length) {
          layoutRanges = growRanges(layoutRanges);
        }
        layoutRanges[cursor][0] = lineStart;
        layoutRanges[cursor][1] = breakIndex;
        cursor++;
        lineStart = breakIndex;
      }
    }
    lineCount = cursor;
    if (lineCount >= layoutRanges.length) {
      layoutRanges = growRanges(layoutRanges);
    }
    layoutRanges[lineCount][0] = -1;

    Rect rect = RectRecycler.obtain();
    int maxWidth = 0;
    int maxXInsets = 0;
    // Uses bounds.right, not the advance width, so trailing spaces add nothing to the measured
    // width.
    for (int i = 0; i < layoutRanges.length; i++) {
      if (layoutRanges[i][0] == -1) {
        break;
      }
      textPaint.getTextBounds(text, layoutRanges[i][0], layoutRanges[i][1], rect);
      maxWidth = Math.max(maxWidth, rect.right);
      maxXInsets = Math.max(maxXInsets, -rect.left);
    }
    // autoWidth takes the measured width, wordWrap keeps the width that was set, and otherwise the
    // width only grows to fit the widest wrapped line.
    if (autoWidth) {
      // keep the measured width
    } else if (wordWrap) {
      maxWidth = width;
    } else {
      maxWidth = Math.max(maxWidth, width);
    }
    width = maxWidth;
    RectRecycler.recycle(rect);
    leftInset = Math.max(0, maxXInsets);
  }

  /**
   * Lines are stacked with no extra spacing; the renderer adds padding only in getBounds.
   */
  public float getTotalHeight() {
    return lineCount * getLineHeight();
  }

  public void setTextAndPaint(String text, boolean wordWrap, TextPaint paint) {
    this.text = text;
    if (paint != null) {
      // The cached metrics belong to the old paint and must be dropped.
      fontMetrics = null;
      textPaint = paint;
    }
    relayout(wordWrap);
  }
  // endregion

  // region DrawMethods

  public void draw(Canvas canvas) {
    float left;
    float top = 0;

    // Sets the x anchor that drawText aligns against. For CENTER the int width is halved before
    // conversion, so a width of 301 gives 150.
    switch (textPaint.getTextAlign()) {
      case CENTER:
        left = getWidth() / 2;
        break;
      case RIGHT:
        left = getWidth();
        break;
      case LEFT:
        left = 0;
        break;
      default:
        throw new RuntimeException("Paint has not Align align");
    }

    float lineHeight = getLineHeight();
    for (int lineNumber = 0; lineNumber < layoutRanges.length; lineNumber++) {
      if (layoutRanges[lineNumber][0] == -1) {
        break;
      }
      int lineStart = layoutRanges[lineNumber][0];
      int lineEnd = Math.min(layoutRanges[lineNumber][1], text.length());

      // Drops a trailing space or control character kept at a break, so range [0,6] of "hello
      // world" draws "hello".
      if (lineEnd > 1 && text.charAt(lineEnd - 1) <= 0x20) {
        lineEnd--;
      }

      // Moves the first baseline down by -top so that the glyph tops start at y = 0.
      if (lineNumber == 0) {
        top -= getFontMetrics().top;
      }

      if (lineEnd > lineStart) {
        canvas.drawText(text, lineStart, lineEnd, left, top, textPaint);
      }
      top += lineHeight;
    }
  }

  /**
   * Left edge -leftInset covers glyphs that reach past the origin; the height is lineCount times
   * the line height.
   */
  public synchronized MultiRect fillBounds(MultiRect out) {
    out.set(
        -leftInset,
        0,
        width,
        getTotalHeight()
    );
    return out;
  }
  // endregion DrawMethods

  // region Helper

  protected int measureTextWidth(String text, int start, int end) {
    // Returns only the right edge of the ink bounds of text[start, end), with the rect borrowed
    // from RectRecycler and returned.
    Rect rect = RectRecycler.obtain();
    textPaint.getTextBounds(text, start, end, rect);
    int right = rect.right;
    RectRecycler.recycle(rect);
    return right;
  }


  /**
   * Binary-searches how many characters from lineStart fit in width, over counts from 0 to twice
   * the remaining length. It returns endIndex once a prefix reaching the end is narrower than
   * width, then tries to move the break back to the last whitespace.
   */
  protected int findBreakIndex(String text, int lineStart, int endIndex) {
    int minTextWidth = 0;
    int textLineWidth = endIndex - lineStart;
    int maxTextWidth = textLineWidth << 1;
    // binary search for the number of characters that fit into the current width
    while (minTextWidth <= maxTextWidth) {
      int middle = minTextWidth + ((maxTextWidth - minTextWidth) >> 1);
      int middleIndex = lineStart + middle;
      int textWidth = measureTextWidth(text, lineStart, middleIndex);
      if (width < textWidth) {
        maxTextWidth = middle - 1;
        textLineWidth = maxTextWidth;
      } else if (width > textWidth) {
        minTextWidth = middle + 1;
        if (middleIndex >= endIndex) {
          return endIndex;
        }
      } else {
        textLineWidth = middle;
        break;
      }

    }
    // Not even one character fits, so one is forced to avoid an endless loop in measureLines.
    if (textLineWidth < 1) {
      return lineStart + 1;
    }
    int newBreakIndex = lineStart + textLineWidth;
    if (newBreakIndex > text.length()) {
      return text.length();
    }
    // Breaks just after the last whitespace in the fitting prefix, so the space stays on the
    // earlier line and draw trims it.
    for (int breakIndex = newBreakIndex - 1; breakIndex > lineStart; breakIndex--) {
      if (("" + text.charAt(breakIndex)).trim().isEmpty()) {
        return breakIndex + 1;
      }
    }
    // Without word wrap a word is not split: the break moves forward past the next space, or to
    // the line end, even if the line then overflows.
    if (!wordWrap) {
      while (newBreakIndex < endIndex) {
        if (text.charAt(newBreakIndex) == ' ') {
          return newBreakIndex + 1;
        }
        newBreakIndex++;
      }
      return endIndex;
    }
    return newBreakIndex;
  }

  protected static int[][] growRanges(int[][] ranges) {
    int size = ranges.length + 100;
    int[][] newRanges = new int[size][2];
    // Copies row references only; the old array is dropped right after, so the shared rows are not
    // an issue.
    System.arraycopy(ranges, 0, newRanges, 0, ranges.length);
    return newRanges;
  }

  public static boolean hasSpecialCharacters(String str) {
    int strlen = str.length();
    for (int strIndex = 0; strIndex < strlen; strIndex++) {
      int type = Character.getType(str.charAt(strIndex));
      // Uses the same two character types that createCharacterFilter rejects.
      if ((type == (byte) 19) || (type == (byte) 28)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Double buffer between layout and drawing: submit writes pending fields under the lock, and
   * commit or swapPending copies them into the live fields read by draw and getBounds.
   */
  public static class LayoutRenderer {
    /**
     * This is a fair lock, so submitters and swappers get it in arrival order.
     */
    private final Lock lock = new ReentrantLock(true);
    private final MultiRect pendingBounds = MultiRect.obtainPermanent();
    private final MultiRect bounds = MultiRect.obtainPermanent();
    private int[][] pendingLines = new int[100][2];
    private int[][] lines = new int[100][2];
    private TextPaint pendingPaint = new TextPaint();
    private TextPaint paint = new TextPaint();
    private String pendingText = null;
    private String text = null;
    private int pendingWidth = 0;
    private int width = 0;
    private Path path = new Path();
    /**
     * volatile so swapPending can skip locking when nothing new was submitted.
     */
    private volatile boolean dirty = false;

    public LayoutRenderer() {
    }

    protected void submit(
        MultiRect bounds,
        int[][] ranges,
        TextPaint paint,
        String text,
        int width
    ) {
      lock.lock();

      pendingText = text;
      pendingWidth = width;
      pendingPaint.set(paint);
      pendingBounds.copyFrom(bounds);

      // The buffer is reallocated only when the caller's table grew; each row is then cloned, so
      // later relayouts never change what was submitted.
      if (ranges.length != pendingLines.length) {
        pendingLines = new int[ranges.length][];
      }
      for (int i = 0; i < ranges.length; i++) {
        pendingLines[i] = ranges[i].clone();
      }
      dirty = true;

      lock.unlock();
    }

    public Paint.FontMetrics getFontMetrics() {
      return paint.getFontMetrics();
    }

    public float getLineHeight() {
      Paint.FontMetrics fMetrics = getFontMetrics();
      return fMetrics.bottom - fMetrics.top;
    }

    public TextPaint getPaint() {
      return paint;
    }

    public float getLineSpacing() {
      return getLineHeight() / 5;
    }

    /**
     * Pads the committed bounds by one fifth of a line height. The rect comes from
     * MultiRect.obtain, the pool that updateRenderer returns its rect to with recycle.
     */
    public MultiRect getBounds() {
      MultiRect rect = MultiRect.obtain();
      copyBounds(rect);
      rect.inflate(getLineSpacing());
      return rect;
    }

    public LayoutRenderer commit() {
      swapPending();
      return this;
    }

    protected void swapPending() {
      if (!dirty) {
        return;
      }
      lock.lock();

      text = pendingText;
      width = pendingWidth;
      paint.set(pendingPaint);
      bounds.copyFrom(pendingBounds);
      // Both branches copy row references, so lines shares rows with pendingLines. This stays
      // correct only because submit puts fresh clones into pendingLines rather than writing into
      // those rows.
      if (pendingLines.length != lines.length) {
        lines = Arrays.copyOf(pendingLines, pendingLines.length);
      } else {
        System.arraycopy(pendingLines, 0, lines, 0, pendingLines.length);
      }

      dirty = false;
      lock.unlock();
    }

    public MultiRect copyBounds(MultiRect out) {
      out.copyFrom(bounds);
      return out;
    }

    /**
     * Draws the committed snapshot; commit must run first for recent submits to show, and a
     * renderer that was never filled draws nothing.
     */
    public void draw(Canvas canvas, boolean fast) {
      float left;
      float top = 0;

      final String text = this.text != null ? this.text : "";
      switch (paint.getTextAlign()) {
        case CENTER:
          left = width / 2;
          break;
        case RIGHT:
          left = width;
          break;
        case LEFT:
          left = 0;
          break;
        default:
          throw new RuntimeException("Paint has not Align align");
      }

      float lineHeight = getLineHeight();
      for (int lineNumber = 0; lineNumber < lines.length; lineNumber++) {
        if (lines[lineNumber][0] == -1) {
          break;
        }
        // The start is clamped to 0 and the end to the text length so that ranges from a stale
        // snapshot cannot index out of bounds.
        int lineStart = Math.max(lines[lineNumber][0], 0);
        int lineEnd = Math.min(lines[lineNumber][1], text.length());

        if (lineEnd > 1 && text.charAt(lineEnd - 1) <= 0x20) {
          lineEnd--;
        }

        if (lineNumber == 0) {
          top -= getFontMetrics().top;
        }

        if (lineEnd > lineStart) {
          // fast draws glyphs directly; otherwise each line is turned into an outline path and
          // drawn as that path with the same paint.
          if (fast) {
            canvas.drawText(text, lineStart, lineEnd, left, top, paint);
          } else {
            paint.getTextPath(text, lineStart, lineEnd, left, top, path);
            canvas.drawPath(path, paint);
          }
        }
        top += lineHeight;
      }
    }
  }
}
