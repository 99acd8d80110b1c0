/*
 * Html.fromHtml calls handleTag for each opening and closing tag it does not handle itself. The
 * handler keeps a stack of open lists and writes bullets or numbers straight into the output text.
 * Tracing <ol><li>a</li><li>b</li></ol>: ol pushes 0, the first li writes "1. ", its close adds
 * "\n", the second li writes "2. ", and the result is "1. a\n2. b\n".
 */
package com.bradarix.passenger.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Handles the list tags of the invite mail text that Html.fromHtml leaves to a tag handler: ul and
 * ol open a list, each li starts a new line with "• " (ul) or "1. ", "2. " (ol), two spaces of
 * indent per nesting level.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * One entry per open list: -1 for ul, the items numbered so far for ol.
     */
    private final Stack<Integer> mLists = new Stack<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
            if (opening) {
                mLists.push("ul".equalsIgnoreCase(tag) ? -1 : 0);
            } else if (!mLists.isEmpty()) {
                // The emptiness check keeps a stray closing tag from throwing EmptyStackException.
                mLists.pop();
            }
            // Both opening and closing a list start a fresh line, but never add a second newline
            // or a leading one.
            startLine(output);
        } else if ("li".equalsIgnoreCase(tag)) {
            startLine(output);
            if (opening) {
                // Counting from 1 leaves the outermost list unindented; an item in a list nested
                // one deep gets two spaces.
                for (int i = 1; i < mLists.size(); i++) {
                    output.append("  ");
                }
                if (!mLists.isEmpty() && mLists.peek() >= 0) {
                    // Pop and push replace the top counter, so the next item of the same ol gets
                    // the following number, while an outer ol keeps its own count.
                    int number = mLists.pop() + 1;
                    mLists.push(number);
                    output.append(number + ". ");
                } else {
                    output.append("\u2022 ");
                }
            }
        }
    }

    private void startLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
