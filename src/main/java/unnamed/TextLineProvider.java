/*
 * Splits paragraphs from the host's text source into measured lines and assembles a page of at
 * most pageStyle.maxLines lines. createLayout builds a page that ends at a given position by
 * walking paragraphs backward, and createLayoutFromEnd builds one that starts at a given position
 * by walking forward. Each call reads the text source, style, paint and metrics from the shared
 * LayoutHost, wraps paragraphs with wrapLine or wrapLineFrom, and those call TextMeasurer.measure
 * on the unwrapped remainder and build CharBoxes through createLine. A second pass drops lines
 * that would overflow pageStyle.maxHeight and marks the list full. Both layout methods return null
 * when there is no text source or the paragraph index is out of range.
 */
package unnamed;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps no layout state between calls other than the host reference, so each layout is rebuilt
 * from the host's current values.
 */
public class TextLineProvider
    implements LayoutProvider
{
    /**
     * Public and non-final, so the host can be replaced after construction, and each layout call
     * uses whichever host is set at that moment. A null host makes the first host.getTextSource
     * call throw a NullPointerException.
     */
    public LayoutHost host;
    
    /**
     * 构造函数
     */
    public TextLineProvider(LayoutHost host)
    {
        this.host = host;
    }
    
    /**
     * 对段落的前 offset 个字符折行
     */
    private List wrapLine(String rawString, int paragraph, int offset, float maxWidth, float letterSpace, Paint paint)
    {
        // Lines are returned top to bottom. index is where the current remainder starts in the
        // paragraph, so rawString.length() + index always equals the clamped offset.
        String str = null;
        float[] widths = null;
        List<TextLine> list = new ArrayList(); 
        TextLine line = null;
        int index = 0;
        int length= 0;
        
        int rawLength = rawString.length();
        // An empty paragraph or a non-positive offset yields an empty list, never null.
        if ((rawLength) == 0 || (offset <= 0)) 
            return list;
        
        // Clamps offset to the paragraph length; for example, offset 50 on a 30-char paragraph
        // becomes 30, which later lets the last line count as the paragraph end.
        offset = (offset < rawString.length()) ? offset: rawString.length();
        if (offset <= 0) return list;
            
        rawString = rawString.substring(0, offset);
        while(rawString.length() > 0)
        {
            // Each call measures the whole remaining text. This method takes widths[0] as the
            // number of chars that go on the next line and widths[1] == 1 as meaning more text
            // follows that line.
            widths = TextMeasurer.measure(rawString, maxWidth, letterSpace, paint);
            length = (int)widths[0];
            
            // 剩余文本整体作为最后一行
            if (widths[1] != 1)
            {
                line = createLine(rawString, paragraph, index, widths);
                // 只有取了整个段落且到达段落末尾时才标记段落结束
                if (offset == rawLength)
                {
                    // Inside this branch the sum equals offset, so once offset == rawLength the
                    // test holds. For example, a 30-char paragraph wrapped as chars 0 to 19 and 20
                    // to 29 marks the line starting at index 20.
                    if ((rawString.length() + index) >= rawLength)
                        line.setParagraphEnd(true);
                }
                
                list.add(line);
                return list;
            }
            else
            {
                str = rawString.substring(0, length);
            }
                
            
            // With widths[0] = 12 at index 0, the line holds chars 0 to 11 and index becomes 12,
            // so the next line's chars are numbered from 12.
            line = createLine(str, paragraph, index, widths);
            index += length;
            
            // createLine returns null only for an empty str, and this check keeps such a null out
            // of the list.
            if (line != null)
                list.add(line);
            
            // Drops the chars just emitted, so the next measure call starts at the following char.
            rawString = rawString.substring(str.length());
        }
        
        return list;
    }
    
    /**
     * 以textSource中的实际偏移位置来创建line
     */
    private List wrapLineFrom(String rawString, int paragraph, int offset, float maxWidth, float letterSpace, Paint paint)
    {
        String str = null;
        float[] widths = null;
        List<TextLine> list = new ArrayList(); 
        TextLine line = null;
        int sinceIndex = 0;
        int length = 0;
        int charCount = 0;
        
        // A negative offset starts at 0, and an offset at or past the end yields an empty list.
        // For example, offset 20 on a 30-char paragraph wraps chars 20 to 29, with char indexes
        // starting at 20.
        sinceIndex = (offset < 0) ? 0 : offset;
        charCount = rawString.length();
        if (sinceIndex >= charCount)
            return list;
        
        if ((rawString.length() == 0)) 
            return list;
        
        rawString = rawString.substring(sinceIndex);
        while(rawString.length() > 0)
        {
            widths = TextMeasurer.measure(rawString, maxWidth, letterSpace, paint);
            
            // 剩余文本整体作为最后一行
            if (widths[1] != 1)
            {
                line = createLine(rawString, paragraph, sinceIndex, widths);
                // Both rawString.length() and sinceIndex change by length on each pass, so their
                // sum always equals charCount here, and the final line is always marked as a
                // paragraph end.
                if ((rawString.length() + sinceIndex) >= charCount)
                    line.setParagraphEnd(true);
                
                list.add(line);
                return list;
            }
            
            length = (int)widths[0];
            str = rawString.substring(0, length);
            line = createLine(str, paragraph, sinceIndex, widths);
            sinceIndex += length;
            
            if (line != null)
                list.add(line);
            
            rawString = rawString.substring(length);
        }
        return list;

    }
    
    private TextLine createLine(String str, int paragraph, int baseIdx, float[] widths)
    {
        // Returns null for a null or empty string; otherwise it builds one CharBox per char.
        if (str == null || str.length() <= 0)
            return null;
            
        TextLine textline = new TextLineImpl();
        char[] chars = str.toCharArray();
        char ch = 0;
        CharBox cb = null;
        float lineWidth = 0;
        int i = 0;
        int j = baseIdx;
        
        // 每个字符的宽度从 widths[2] 开始
        for(i = 0, j = baseIdx; i < chars.length; i++, j++)
        {
            ch = chars[i];
            // isWide is tested before isNarrow, so a char that matches both becomes a WideCharBox.
            if (CharClassifier.isWide(ch))
                cb = new WideCharBox(ch);
            else
            if (CharClassifier.isNarrow(ch))
                cb = new NarrowCharBox(ch);
            else
                cb = new CharBox(ch);
                
            // widths comes from measuring text that begins with this line, so char i reads
            // widths[i + 2] and gets paragraph index baseIdx + i. With baseIdx 20, the first char
            // gets index 20.
            lineWidth = widths[i + 2];
            cb.paragraph = paragraph;
            cb.index = j;
            cb.width = lineWidth;
            textline.addChar(cb);
        }
        
        return textline;
    }
    
    @Override
    public LineList createLayout(int paragraph, int lineOffset)
    {
        TextSource textSource = host.getTextSource();
        PageStyle pageStyle = host.getPageStyle();
        
        if(textSource == null)
            return null;
            
        int rows = pageStyle.maxLines;
        int maxHeight = pageStyle.maxHeight;
        int textWidth = (int)pageStyle.textWidth;
        int lineHeight = (int)pageStyle.lineHeight;
        int paragraphCount = textSource.getParagraphCount();
        float letterSpace = host.getPageStyle().letterSpacing;
        int paragraphEndIndex = 0;
        
        // lineOffset 0 means the page ends just before this paragraph, so layout starts with the
        // previous paragraph in full. For paragraph 0 this gives -1, and the range check returns
        // null because nothing comes before the text.
        if (lineOffset == 0)
        {
            paragraph -= 1;
            lineOffset = 0;
        }
        
        if (paragraph >= paragraphCount || paragraph < 0)
            return null;
            
        LineList linelist = new LineListImpl();
        int paragraphSpacing = pageStyle.paragraphSpacing;
            
        // paragraph是结束行的段落索引号
        while(linelist.size() < rows && paragraph >= 0)
        {
            String paragraphText = textSource.getParagraph(paragraph);
            if ((paragraphText != null && paragraphText.length() > 0))
            {
                // Only the first paragraph handled can be cut at lineOffset; lineOffset is reset
                // below, so every earlier paragraph is wrapped in full.
                paragraphEndIndex = (lineOffset == 0) ? paragraphText.length() : lineOffset;
                List list1 = wrapLine(paragraphText, paragraph, paragraphEndIndex, textWidth, letterSpace, host.getTextPainter().paint);
                if (list1.size() > 0)
                {
                    // Lines are added bottom-up, with the paragraph's last line first. When the
                    // row limit stops the loop, the lines left out are therefore the topmost ones
                    // of the earliest paragraph reached.
                    for(int j = list1.size() - 1; j >= 0; j--)
                    {
                        linelist.addLine((TextLine)list1.get(j));
                        if (linelist.size() >= rows)
                        {
                            linelist.setFull(true);
                            break;
                        }
                    }
                }
            }
            
            lineOffset = 0;
            paragraph--;
        }// end of while
        
        // Lines sit in the bottom-up order they were added, and whether they are flipped here is
        // left to the list's isReversed.
        if (linelist.isReversed())
            Collections.reverse(linelist.getLines());
        
        // The page is returned without any height trimming if paragraph spacing or wrap width is
        // not positive, if the page height does not exceed the line height, or if there are no
        // lines.
        if (paragraphSpacing <= 0 || textWidth <= 0
            || maxHeight <= lineHeight || linelist.size() <= 0
           ) 
        {
            return linelist;
        }
        
        // 从末行向上累加行高，只保留能放进页面高度的行
        int currentHeight = pageStyle.paddingTop;
        List list = new ArrayList();
        TextLine textline = null;
        int textHeight = host.getTextMetrics().textHeight;
        for(int i = linelist.size() - 1; i >= 0; i--)
        {
            textline = linelist.getLine(i);
            // The bottom line counts only textHeight, not lineHeight. Its paragraph end adds no
            // spacing, because nothing follows it on the page.
            if (i == linelist.size() - 1)
            {
                list.add(textline);
                currentHeight += textHeight;
            }
            else
            {
                currentHeight += lineHeight;
                if (currentHeight > maxHeight)
                {
                    linelist.setFull(true);
                    // An overflowing line is still kept if swapping its lineHeight for textHeight
                    // keeps the total within maxHeight.
                    if ((currentHeight - lineHeight + textHeight) <= maxHeight)
                        list.add(textline);
                    
                    break;
                }
                
                list.add(textline);
                if (textline.isParagraphEnd())
                    currentHeight += paragraphSpacing;
            }
        }
        
        // Reaching exactly maxHeight also counts as full, even when no line was dropped.
        if (currentHeight >= maxHeight)
            linelist.setFull(true);
                    
        // list runs opposite to linelist's current order, and the flip below happens only when the
        // list was also flipped above. In both cases the kept lines end up in the reverse of the
        // order the wrap loop added them.
        linelist.setLines(list);
        if (linelist.isReversed())
            Collections.reverse(linelist.getLines());
        return linelist;
    }
    
    @Override
    public LineList createLayoutFromEnd(int paragraphIdx, int lineOffset)
    {
        TextSource textSource = host.getTextSource();
        PageStyle pageStyle = host.getPageStyle();
        
        if (textSource == null)
            return null;
            
        int rowCount = pageStyle.maxLines;
        int maxHeight = pageStyle.maxHeight;
        int lineHeight = (int)pageStyle.lineHeight;
        float textWidth = host.getPageStyle().textWidth;
        float letterSpace = host.getPageStyle().letterSpacing;
        
        int paragraphCount = textSource.getParagraphCount();
        int paragraphSpacing = pageStyle.paragraphSpacing;
        
        // Here lineOffset 0 means start at the paragraph's first char, so paragraphIdx is used as
        // given, unlike createLayout.
        if (paragraphIdx >= paragraphCount || paragraphIdx < 0)
            return null;
        
        LineList linelist = new LineListImpl();
            
        while(linelist.size() < rowCount && paragraphIdx < paragraphCount) 
        {
            String paragraphText = textSource.getParagraph(paragraphIdx);
            if (paragraphText != null && paragraphText.length() > 0)
            {
                // Only the first non-empty paragraph starts at lineOffset; the reset after it
                // makes later paragraphs wrap from char 0.
                List list = wrapLineFrom(paragraphText, paragraphIdx, lineOffset, textWidth, letterSpace, host.getTextPainter().paint);
                for(Iterator iterator = list.iterator(); iterator.hasNext();)
                {
                    TextLine textline = (TextLine)iterator.next();
                    linelist.addLine(textline);
                    // Lines are taken top-down, so on reaching rowCount the lines left out are the
                    // bottom ones of the last paragraph reached.
                    if (linelist.size()>= rowCount)
                    {
                        linelist.setFull(true);
                        break;
                    }
                }
                
                lineOffset = 0;
            }
            
            paragraphIdx++;
        }
        
        int textHeight = host.getTextMetrics().textHeight;
        // This guard tests lineHeight where createLayout tests textWidth; if any condition is hit,
        // the lines are returned without height trimming.
        if (paragraphSpacing <= 0 || lineHeight <= 0
            || maxHeight <= lineHeight || linelist.size() <= 0
           ) 
        {
            return linelist;
        }
        
        // 从首行向下累加行高，只保留能放进页面高度的行
        int currentHeight = pageStyle.paddingTop;
        TextLine textline;
        List list = new ArrayList();
        for(int i = 0; i < linelist.size(); i++)
        {
            textline = (TextLine)linelist.getLine(i);
            currentHeight += lineHeight;
            if (currentHeight <= maxHeight)
            {
                // Spacing after a kept paragraph-end line is added before the next line is
                // counted, so it can push that next line past maxHeight.
                if (textline.isParagraphEnd())
                    currentHeight += paragraphSpacing;
                    
                list.add(textline);
            }
            else
            {
                linelist.setFull(true);
                // As in createLayout, the overflowing line is kept if only its textHeight, rather
                // than its lineHeight, still fits.
                if ((currentHeight - lineHeight + textHeight) <= maxHeight)
                    list.add(textline);
                
                break;
            }
        }
        
        if (currentHeight >= maxHeight)
            linelist.setFull(true);
        
        // No reversal happens here, so the kept lines stay in the top-down order they were added.
        linelist.setLines(list);
        
        return linelist;
    }// end of createLayoutFromEnd(..)
}
