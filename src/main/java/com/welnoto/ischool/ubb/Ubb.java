package com.welnoto.ischool.ubb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UBB codes in chat and topic text. Media are self-closing tags, as ChatMessage writes them:
 * [img=url/], [audio=url,seconds/], [video=url,seconds/]; a red packet is
 * [redpack key=value key="value with spaces"/]. Text is formatted with [b], [i], [u],
 * [color=#rrggbb], [url] and [url=href], each closed by [/name].
 */
public class Ubb {
    /**
     * The lazy .*? ends at the first "/]", so a tag's value cannot hold "/]".
     */
    private static final Pattern IMAGE = Pattern.compile("\\[img=(.*?)/\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern AUDIO = Pattern.compile("\\[audio=(.*?)/\\]", Pattern.CASE_INSENSITIVE);
    private static final Pattern VIDEO = Pattern.compile("\\[video=(.*?)/\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is null for a bare [redpack/]; otherwise it starts with the whitespace before the
     * first attribute.
     */
    private static final Pattern REDPACK = Pattern.compile("\\[redpack(\\s.*?)?/\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Quoted values may hold spaces but no double quote; unquoted ones end at whitespace. e.g.
     * content="Happy new year" n=5 gives {content: Happy new year, n: 5}.
     */
    private static final Pattern REDPACK_ATTR = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|(\\S+))");
    /**
     * Group 1 is "/" for a close tag; group 3 runs to the first ']', so [color=#ff0000] gives
     * "#ff0000".
     */
    private static final Pattern FORMAT = Pattern.compile("\\[(/?)(b|i|u|color|url)(?:=([^\\]]*))?\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Ends at whitespace, square brackets, angle brackets and quotes, so a bare link does not run
     * into a following tag.
     */
    private static final Pattern WEB_URL = Pattern.compile("https?://[^\\s\\[\\]<>\"']+", Pattern.CASE_INSENSITIVE);

    /** What a media tag stands for in plain text. */
    private static final Object[][] MEDIA_LABELS = {
            {IMAGE, "[图片]"}, {AUDIO, "[语音]"}, {VIDEO, "[视频]"}, {REDPACK, "[红包]"}};

    /** The url of the first [img=url/], or null when there is none. */
    public static String fromImageUbb(String text) {
        return firstValue(IMAGE, text);
    }

    /** The "url,seconds" of the first [audio=.../], or null when there is none. */
    public static String fromAudioUbb(String text) {
        return firstValue(AUDIO, text);
    }

    /** The "url,seconds" of the first [video=.../], or null when there is none. */
    public static String fromVideoUbb(String text) {
        return firstValue(VIDEO, text);
    }

    /**
     * The attributes of the first red packet tag (such as "content", its greeting); an empty map
     * when the text holds none.
     */
    public static Map<String, String> fromRedpackUbb(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        Matcher m = REDPACK.matcher(text);
        if (m.find() && m.group(1) != null) {
            Matcher attr = REDPACK_ATTR.matcher(m.group(1));
            while (attr.find()) {
                // A repeated attribute name keeps its last value.
                map.put(attr.group(1), attr.group(2) != null ? attr.group(2) : attr.group(3));
            }
        }
        return map;
    }

    /**
     * One line of plain text for lists: media tags become labels such as "[图片]", formatting tags
     * are dropped and line breaks become spaces. Null gives "".
     */
    public static String toSummaryString(String text) {
        if (text == null) {
            return "";
        }
        String s = text;
        for (Object[] media : MEDIA_LABELS) {
            // quoteReplacement stops a '$' or '\' in a label from being read as a group reference.
            s = ((Pattern) media[0]).matcher(s).replaceAll(Matcher.quoteReplacement((String) media[1]));
        }
        // Only the five format names are removed, open or closed; other bracketed text stays.
        s = FORMAT.matcher(s).replaceAll("");
        // e.g. "a \n\n b" becomes "a b".
        return s.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }

    public static Spanned fromUbb(String text) {
        return fromUbb(text, true, Integer.MAX_VALUE);
    }

    /**
     * Styled text for display. With linkify, [url] tags and bare http(s) addresses become links
     * (for a movement method to open); without it they stay plain text. Text longer than
     * maxLength is cut there and ends in "…". Media tags show as their labels.
     */
    public static Spanned fromUbb(String text, boolean linkify, int maxLength) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (text == null) {
            return out;
        }
        String plain = text;
        for (Object[] media : MEDIA_LABELS) {
            plain = ((Pattern) media[0]).matcher(plain).replaceAll(Matcher.quoteReplacement((String) media[1]));
        }

        // Open tags waiting for their close: name, value and where their text starts in out.
        List<Object[]> open = new ArrayList<>();
        Matcher m = FORMAT.matcher(plain);
        int last = 0;
        while (m.find()) {
            out.append(plain, last, m.start());
            last = m.end();
            String name = m.group(2).toLowerCase(Locale.US);
            if (m.group(1).isEmpty()) {
                // The open tag itself is never written to out; one that is never closed vanishes
                // and styles nothing.
                open.add(new Object[]{name, m.group(3), out.length()});
                continue;
            }
            Object[] tag = null;
            // Searched from the newest, so nested tags of the same name pair innermost first. Tags
            // closed out of order, as in [b][i]x[/b][/i], are both still applied.
            for (int i = open.size() - 1; i >= 0; i--) {
                if (open.get(i)[0].equals(name)) {
                    tag = open.remove(i);
                    break;
                }
            }
            if (tag == null) {
                // A close tag with no open one is shown as written.
                out.append(m.group());
            } else {
                applyFormat(out, name, (String) tag[1], (Integer) tag[2], linkify);
            }
        }
        out.append(plain, last, plain.length());

        if (linkify) {
            // Runs after the [url] spans are set, so the check below keeps an address inside one
            // from being linked twice.
            Matcher url = WEB_URL.matcher(out);
            while (url.find()) {
                if (out.getSpans(url.start(), url.end(), URLSpan.class).length == 0) {
                    out.setSpan(new URLSpan(url.group()), url.start(), url.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // maxLength counts the shown text, labels included, not the source with its tags.
        if (out.length() > maxLength) {
            out.delete(maxLength, out.length());
            out.append("…");
        }
        return out;
    }

    private static void applyFormat(SpannableStringBuilder out, String name, String value, int start, boolean linkify) {
        int end = out.length();
        // An empty pair such as [b][/b] gets no span.
        if (start >= end) {
            return;
        }
        Object span = null;
        switch (name) {
            case "b":
                span = new StyleSpan(Typeface.BOLD);
                break;
            case "i":
                span = new StyleSpan(Typeface.ITALIC);
                break;
            case "u":
                span = new UnderlineSpan();
                break;
            case "color":
                try {
                    // Color.parseColor takes #rrggbb, #aarrggbb or one of its colour names.
                    span = new ForegroundColorSpan(Color.parseColor(value != null ? value.trim() : ""));
                } catch (IllegalArgumentException e) {
                    // an unknown colour leaves the text as it is
                }
                break;
            case "url":
                if (linkify) {
                    // [url]text[/url] links to its own text; [url=href] links to href.
                    span = new URLSpan(value != null ? value.trim() : out.subSequence(start, end).toString());
                }
                break;
        }
        if (span != null) {
            out.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static String firstValue(Pattern pattern, String text) {
        if (text == null) {
            return null;
        }
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
