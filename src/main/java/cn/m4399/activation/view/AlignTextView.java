/*
 * Custom view that draws markup text character by character, stretching the space inside each
 * wrapped line so it fills the full width. setText turns the text into a flat list of Glyphs
 * through parseMarkup, and refreshPaint fixes the line height. onMeasure then splits the glyphs
 * into Lines and measures each width, and onDraw paints the Lines. Paint, glyphs and lines are
 * shared across these steps, so glyph widths and line gaps exist only after a measure pass.
 */
package cn.m4399.activation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlignTextView extends View {
    /**
     * 水平和垂直方向的内边距
     */
    public float paddingX, paddingY;

    /**
     * 行间距
     */
    public float lineSpacing;

    /**
     * 未经处理的文本
     */
    public String text = "";

    /**
     * 字体大小，颜色；
     * 渲染油漆；
     * 行高度。
     */
    public float textSize;
    public int textColor;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public float lineHeight;

    /**
     * 1. 支持 <font color='xxx'>text<font> 颜色内嵌。
     * 2. 支持 <b>bold text</b> 或 <b><font color='xxx'>xxx</font></b> 加粗内嵌。
     * 3. 支持加粗色彩内嵌。颜色优先，加粗其次。
     */
    public static class MarkupTag {
        public String raw;
        public String content;
        public int color;
        public boolean bold;
    }

    /**
     * 行对象。
     * 包含一行的所有字符，和前置的间距
     */
    public static class Line {
        public Glyph[] glyphs;
        public float gap;
    }

    /**
     * 描述文字属性
     */
    public static class Glyph {
        public String text;
        public int color;
        public float width;
        public boolean bold;
        // true 标识这是个换行符
        public boolean newline;

        public Glyph(int color) {
            this.color = color;
        }
    }

    public List<Line> lines = new ArrayList<>();
    public List<Glyph> glyphs = new ArrayList<>();

    /**
     * Pixel sizes of one sp and one dp. Field initialisers run after the View constructor, so
     * getResources is already usable here.
     */
    public final float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, getResources().getDisplayMetrics());
    public final float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 13 * sp;
        textColor = Color.BLACK;
        paddingX = paddingY = 1.0f * dp;
        // Default spacing is a tenth of the text size, e.g. at 2px per sp, 13sp gives 26px text
        // and 2.6px spacing.
        lineSpacing = textSize * 0.1f;
        text = "";

        parseMarkup();
        refreshPaint();

        paint.setColor(textColor);
        // 默认字号 13sp
        paint.setTextSize(textSize);
    }

    /**
     * 给行和字元素赋值。
     * <p>
     * 复杂度 O(n)。因为需要 glyph.width.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 固定的控件宽度
        float width = MeasureSpec.getSize(widthMeasureSpec);

        // -------------------------------------------------------- 解析并计算行高度

        int lineCount = 0, startGlyphPosition = 0;
        lines.clear();
        // Usable width excludes the padding on both sides; the spec size is used whatever its
        // mode.
        float lineWidth = 0.0f, maxLineWidth = width - 2 * paddingX;
        for (int i = 0; i < glyphs.size(); ++i) {
            Glyph glyph = glyphs.get(i);
            // 遇到换行符，新生一行，这一行已经是最后一行
            if (glyph.newline) {
                lineWidth = 0.0f;
                // The newline glyph itself is left out of both lines.
                lines.add(makeLine(startGlyphPosition, i, 0.0f));
                startGlyphPosition = i + 1;
                ++lineCount;
                continue;
            }

            // 设置好粗体
            paint.setTypeface(glyph.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            glyph.width = paint.measureText(glyph.text);
            lineWidth += glyph.width;
            // 行宽度超出
            if (lineWidth > maxLineWidth) {
                // 固定行宽度，增加每个字符间的空白
                float blankWidth = (maxLineWidth - lineWidth + glyph.width) / (i - startGlyphPosition);
                lines.add(makeLine(startGlyphPosition, i, blankWidth));
                // The overflowing glyph is not consumed; it opens the next line and its width
                // seeds lineWidth.
                startGlyphPosition = i;
                ++lineCount;
                // 新行的宽度
                lineWidth = glyph.width;
            }
        }

        // 把最后一个 line 补上。
        lines.add(makeLine(startGlyphPosition, glyphs.size(), 0.0f));

        // 根据行数更新控件高度。高度为边距 + 每一行高度相加 + 行间距
        float measureHeight = lineHeight + lineHeight * lineCount + lineSpacing * lineCount + 2 * paddingY;

        // Height is forced EXACTLY: three lines of 20px with 2px spacing and 1px padding give 20 +
        // 40 + 4 + 2 = 66px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) measureHeight,
                MeasureSpec.EXACTLY));
    }

    /**
     * 根据行里的开始和末尾的位置，返回一个行对象
     */
    public final Line makeLine(final int squenceStart, final int squenceEnd, float blankWidth) {
        // Copies glyphs from start inclusive to end exclusive; equal bounds give an empty line.
        Line line = new Line();
        line.glyphs = new Glyph[squenceEnd - squenceStart];
        line.gap = blankWidth;
        for (int i = squenceStart; i < squenceEnd; ++i) {
            line.glyphs[i - squenceStart] = glyphs.get(i);
        }
        return line;
    }

    /**
     * 整理出字体的属性。
     * 下标对齐。
     */
    public final void parseMarkup() {
        glyphs.clear();

        // The alternatives, in order, are: coloured font, bold around coloured font, plain bold,
        // and a line break. Content must have no whitespace, so a tag whose text has spaces does
        // not match and its characters are shown literally.
        Pattern p = Pattern.compile(
                "<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>" +
                        "|<b\\s*?>\\s*?<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>\\s*?</b\\s*?>" +
                        "|<b\\s*?>(\\S*?)</b\\s*?>" +
                        "|<br\\s*?/\\s*?>");

        List<MarkupTag> tags = new ArrayList<>();
        Matcher m = p.matcher(text);
        // 遍历搜索标签。
        while (m.find()) {
            MarkupTag tag = new MarkupTag();
            tag.raw = m.group(0);

            // 匹配 <font color='xxx'>，group(1) 为颜色值，group(2) 为内容。
            if (m.group(1) != null) {
                // Color.parseColor throws IllegalArgumentException on an unknown colour, which
                // escapes from setText.
                tag.color = Color.parseColor(m.group(1));
                tag.content = m.group(2);
            }
            // 匹配 <b><font color='xxx'>，group(3) 为颜色值，group(4) 为内容。
            else if (m.group(3) != null){
                tag.color = Color.parseColor(m.group(3));
                tag.content = m.group(4);
                tag.bold = true;
            }
            // 匹配 <b>，group(5) 为内容
            else if (m.group(5) != null){
                // Only this alternative allows empty content, e.g. <b></b>, which later produces
                // no glyphs.
                tag.content = m.group(5);
                tag.bold = true;
                tag.color = textColor;
            }else {
                // 匹配 <br/>，不需要捕获文本
                tag.content = "enter";
            }
            tags.add(tag);
        }

        // 处理为字符阵列。一个字符一个属性包装。
        int offset = 0;
        // Tags are consumed in match order and searched from offset, so the same raw tag appearing
        // twice maps to each occurrence in turn. For "ab<b>cd</b>e", a and b become plain glyphs
        // here, c and d become bold glyphs below, and e is added after the loop.
        for (int pos, i; !tags.isEmpty(); ) {
            MarkupTag tag = tags.remove(0);
            pos = text.indexOf(tag.raw, offset);
            for (i = offset; i < pos; ++i) { // 常规文字
                Glyph textUnit = new Glyph(textColor);
                textUnit.text = String.valueOf(text.charAt(i));
                glyphs.add(textUnit);
            }

            if (tag.content.isEmpty()) {
                offset = pos + tag.raw.length();
                continue;
            } else if (tag.content.equals("enter")) {  // <br/>
                // A line break becomes one empty glyph flagged newline, which onMeasure uses to
                // end a line.
                Glyph enterUnit = new Glyph(textColor);
                enterUnit.text = "";
                enterUnit.newline = true;
                glyphs.add(enterUnit);
            } else {
                for (char c : tag.content.toCharArray()) {
                    String text = String.valueOf(c);
                    Glyph glyph = new Glyph(textColor);
                    glyph.text = text;
                    glyph.color = tag.color;
                    glyph.bold = tag.bold;
                    glyphs.add(glyph);
                }
            }

            offset = pos + tag.raw.length();
        }

        // 标签解析完，放入普通的文本。
        for (int i = offset; i < this.text.length(); ++i) {
            Glyph glyph = new Glyph(textColor);
            glyph.text = String.valueOf(this.text.charAt(i));
            glyphs.add(glyph);
        }
    }

    /**
     * 按行绘制每个字符。
     */
    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);

        // 基线从 x 轴下移一个行高；然后依次下移，根据行高累加。
        float baseLineYAxis = paddingY + 0.0f + textSize;
        for (int i = 0; i < lines.size(); ++i) {
            Line line = lines.get(i);
            float x = 0.0f + paddingX;
            for (int j = 0; j < line.glyphs.length; ++j) {
                Glyph glyph = line.glyphs[j];
                // Typeface and colour are set per glyph because onMeasure and refreshPaint leave
                // the paint in whatever state they last used.
                paint.setTypeface(glyph.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                paint.setColor(glyph.color);
                canvas.drawText(glyph.text, x, baseLineYAxis, paint);
                // Each glyph, the last included, is followed by the line's gap, so a stretched
                // line's text ends one gap short of the right padding.
                x += glyph.width + line.gap;
            }
            // 每行高度和行间距一起下移。
            baseLineYAxis += lineHeight + lineSpacing;
        }
    }

    /**
     * 设置行间距。
     *
     * @param px 间距，单位 dp
     */
    public void setLineSpacing(float px) {
        // The value is scaled by dp. No layout is requested, so the new spacing applies at the
        // next measure and draw.
        this.lineSpacing = px * dp;
    }

    /**
     * 颜色变化。
     */
    public void setTextColor(int color) {
        // Existing glyphs keep the colour they were parsed with, and onDraw sets colour per glyph,
        // so a new colour shows only for text set afterwards.
        textColor = color;
        paint.setColor(color);
    }

    /**
     * 解析新内容。
     */
    public void setText(String text) {
        // A null text is ignored and the current content stays.
        if (text == null) {
            return;
        }
        this.text = text;
        parseMarkup();
        refreshPaint();
        // 通知控件对齐
        requestLayout();
    }

    /**
     * 更新笔工具，获取属性，字大小，行高。
     */
    public final void refreshPaint() {
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height is measured with the bold face, so bold and plain lines share one height.
        lineHeight = fm.bottom - fm.top;
    }

    /**
     * 由 sp 设置字体大小
     */
    public void setTextSize(float sp) {
        // Line spacing is not recomputed from the new size.
        textSize = sp * this.sp;
        refreshPaint();
        requestLayout();
    }
}
