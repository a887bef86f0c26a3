// Stand-in for the old Google Places API's AutocompletePrediction (com.google.android.gms.location.places
// is not served at all): one prediction of the Places web service's autocomplete answer.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The real AutocompletePrediction is an interface extending Freezable, with freeze(); this final
 * class has no freeze.
 */
public final class AutocompletePrediction {
    private final JSONObject prediction;

    AutocompletePrediction(JSONObject prediction) {
        this.prediction = prediction;
    }

    public String getPlaceId() {
        return prediction.optString("place_id", null);
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(prediction.optString("description"), prediction.optJSONArray("matched_substrings"), matchStyle);
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        JSONObject formatting = formatting();
        return styled(formatting.optString("main_text"), formatting.optJSONArray("main_text_matched_substrings"), matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        JSONObject formatting = formatting();
        return styled(formatting.optString("secondary_text"), formatting.optJSONArray("secondary_text_matched_substrings"), matchStyle);
    }

    private JSONObject formatting() {
        JSONObject formatting = prediction.optJSONObject("structured_formatting");
        return formatting != null ? formatting : new JSONObject();
    }

    /** The text with the style on each part that matched the query, as the service lists them. */
    private static CharSequence styled(String text, JSONArray matches, CharacterStyle style) {
        if (style == null || matches == null) return text;
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < matches.length(); i++) {
            JSONObject match = matches.optJSONObject(i);
            int start = match.optInt("offset"), end = Math.min(text.length(), start + match.optInt("length"));
            if (start < end) spannable.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
