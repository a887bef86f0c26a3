package fr.elrilor.kliner;

/**
 * Attribute arrays of the custom views, declared in res/values/attrs.xml. GaleenSwitchView reads
 * index 0 (off image), 1 (on image) and 2 (checked); RecurrenceRow reads index 0 (day).
 */
public final class Styleables {
    public static final int[] GaleenSwitchView = R.styleable.GaleenSwitchView;
    public static final int[] RecurrenceRow = R.styleable.RecurrenceRow;
}
