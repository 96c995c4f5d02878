/*
 * Builds keyboard layout objects for one keyboard type and one light or dark display mode from
 * JSON strings embedded in the class, and keeps one shared instance for the most recent type and
 * mode pair. The constructor calls loadLayouts, which fills two parallel arrays. The first holds a
 * per-layer index of {fileName, parent} entries and the second the matching layer names. It also
 * fills one JSON object that maps each layout file name to its layout definition, taken from
 * lightLayout or darkLayout through getModeLayout. getKeyLayouts later joins the index with that
 * object to create one KeyboardKey per entry, resolving entries that name a parent.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import android.content.Context;

import com.lorvatix.mobile.util.DeviceUtils;
import com.lorvatix.mobile.sipkeyboard.DisplayMode;
import com.lorvatix.mobile.sipkeyboard.SIPKeyboardType;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances exist only through getInstance, and all parsing happens once, in the constructor, so
 * reading results later does no JSON work beyond the lookups in getKeyLayouts.
 */
public class KeyboardLayoutLoader {
    /**
     * Maps a layout file name, such as "PureDigitLayout" or "CompleteLetterLayout_small", to its
     * definition object; getKeyLayouts looks up both fileName and parent here.
     */
    private JSONObject layoutJson;
    /**
     * One index array per layer, in the same order as layerNames; an element stays null when the
     * index JSON has no array under that layer's name.
     */
    private JSONArray[] layerArrays;
    /**
     * Layer names parallel to layerArrays; getKeyLayouts passes layerNames[i] to
     * KeyboardLayer.fromName for every key built from row i.
     */
    private String[] layerNames;
    /**
     * Used only to ask DeviceUtils.isPad which size of layout to pick; it is the context given
     * when this instance was created.
     */
    private Context context;
    /**
     * Together with displayMode, decides in getInstance whether the shared instance can be reused.
     */
    private SIPKeyboardType keyboardType;
    private DisplayMode displayMode;

    /**
     * Shared instance replaced whenever a different type or mode is requested, so only one pair is
     * cached at a time.
     */
    private static KeyboardLayoutLoader instance;

    /**
     * Loading runs eagerly here and its boolean result is discarded. A failed load therefore shows
     * up only as a null or partly filled result from getKeyLayouts, not as an exception to the
     * caller.
     */
    private KeyboardLayoutLoader(Context context, SIPKeyboardType keyboardType, DisplayMode displayMode) {
        this.context = context;
        this.keyboardType = keyboardType;
        this.displayMode = displayMode;
        loadLayouts(keyboardType);
    }

    /**
     * Returns the cached instance when it was built for the same type and mode, otherwise builds
     * and caches a new one.
     */
    public static KeyboardLayoutLoader getInstance(Context context, SIPKeyboardType keyboardType, DisplayMode displayMode) {
        // For example, a call with LIGHT and then one with DARK for the same type rebuilds. A
        // repeat call with the same pair returns the same object and ignores the context argument,
        // so the older context stays in use.
        if (instance == null || instance.keyboardType != keyboardType || instance.displayMode != displayMode) {
            instance = new KeyboardLayoutLoader(context, keyboardType, displayMode);
        }
        return instance;
    }

    /**
     * Dispatches on the stored display mode, so the same layer name yields differently coloured
     * JSON for LIGHT and DARK.
     */
    private String getModeLayout(String layerName) {
        if (displayMode == DisplayMode.LIGHT) {
            return lightLayout(layerName);
        } else if (displayMode == DisplayMode.DARK) {
            return darkLayout(layerName);
        }
        // Any mode other than LIGHT or DARK yields null; loadLayouts has already returned false
        // for such a mode before reaching this call.
        return null;
    }

    /**
     * Copies the top-level entries of newObject into jsonObject in place and returns jsonObject. A
     * null newObject leaves the target unchanged, which lets callers pass the result of an
     * optional parse directly.
     */
    private JSONObject mergeJson(JSONObject jsonObject, JSONObject newObject) {
        if (newObject == null) {
            return jsonObject;
        }
        // Only top-level keys are walked; nested objects are copied as whole values, not merged
        // key by key.
        Iterator<?> keyIterator = newObject.keys();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            // optJSONObject gives null for a value that is not a JSON object. putOpt then stores
            // nothing for that key, so non-object entries are dropped rather than copied.
            JSONObject value = newObject.optJSONObject(key);
            try {
                // A key already present in jsonObject is replaced by the new value, so the call
                // order in loadLayouts decides which definition wins on a name clash.
                jsonObject.putOpt(key, value);
            } catch (JSONException ignored) {
            }
        }
        return jsonObject;
    }

    /**
     * Fills layerArrays, layerNames and layoutJson for the given keyboard type and returns true.
     * It returns false for an unsupported display mode or a JSON parse failure. In the failure
     * case fields assigned before the failing step keep their new values.
     */
    private boolean loadLayouts(SIPKeyboardType keyboardType) {

        try {
            // The index JSON lists, per layer name, the layout files to build and an optional
            // parent. The letter layer has two entries: a small-letter file and a capital-letter
            // file that names the small one as parent.
            JSONObject jsonObject = null;
            // The LIGHT and DARK branches parse identical index strings; the mode only changes
            // which layout definitions are loaded later through getModeLayout.
            if (displayMode == DisplayMode.LIGHT) {
                jsonObject = new JSONObject("{\"letter\":[{\"fileName\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital\",\"parent\":\"CompleteLetterLayout_small\"}],\"symbol\":[{\"fileName\":\"CompleteSymbolLayout\"}],\"pureDigit\":[{\"fileName\":\"PureDigitLayout\"}],\"digitId\":[{\"fileName\":\"DigitIdLayout\"}],\"digitMoney\":[{\"fileName\":\"DigitMoneyLayout\"}]}");
            } else if (displayMode == DisplayMode.DARK) {
                jsonObject = new JSONObject("{\"letter\":[{\"fileName\":\"CompleteLetterLayout_small\"},{\"fileName\":\"CompleteLetterLayout_capital\",\"parent\":\"CompleteLetterLayout_small\"}],\"symbol\":[{\"fileName\":\"CompleteSymbolLayout\"}],\"pureDigit\":[{\"fileName\":\"PureDigitLayout\"}],\"digitId\":[{\"fileName\":\"DigitIdLayout\"}],\"digitMoney\":[{\"fileName\":\"DigitMoneyLayout\"}]}");
            } else {
                // Unsupported modes stop here before any field is assigned, so a freshly
                // constructed instance keeps null fields and getKeyLayouts returns null.
                return false;
            }
            // There is no default branch: a keyboard type without a case assigns nothing and the
            // method still returns true.
            switch (keyboardType) {
                case QWERT_KEYBOARD:
                    // The full keyboard has three layers in the fixed order letter, symbol, digit,
                    // and the other arrays and getKeyLayouts rely on that index order.
                    layerArrays = new JSONArray[3];
                    layerNames = new String[3];
                    layerArrays[0] = jsonObject.optJSONArray("letter");
                    layerArrays[1] = jsonObject.optJSONArray("symbol");
                    // The index JSON has no "digit" key, so optJSONArray yields null here and
                    // getKeyLayouts leaves row 2 of its result null.
                    layerArrays[2] = jsonObject.optJSONArray("digit");
                    layerNames[0] = "letter";
                    layerNames[1] = "symbol";
                    layerNames[2] = "digit";
                    // Starts from an empty object so the three layer definitions can be merged
                    // into one lookup table.
                    layoutJson = new JSONObject();
                    String letterLayout = getModeLayout("letter");
                    // The mode was already checked to be LIGHT or DARK, and getModeLayout returns
                    // a non-empty string for "letter" in both, so this parse runs in practice.
                    JSONObject letterObject = letterLayout != null ? new JSONObject(letterLayout) : null;
                    String symbolLayout = getModeLayout("symbol");
                    // An empty or null string maps to a null object, which mergeJson treats as
                    // nothing to add; parsing an empty string would otherwise throw a
                    // JSONException.
                    JSONObject symbolObject = symbolLayout == null || symbolLayout.length() == 0 ? null : new JSONObject(symbolLayout);
                    String digitLayout = getModeLayout("digit");
                    // Both layout methods return the empty string for "digit", so digitObject is
                    // null here and the third merge adds nothing.
                    JSONObject digitObject = digitLayout == null || digitLayout.length() == 0 ? null : new JSONObject(digitLayout);
                    // After these merges layoutJson holds the keys CompleteLetterLayout_small,
                    // CompleteLetterLayout_capital and CompleteSymbolLayout. These match the
                    // fileName values the index lists for the letter and symbol layers.
                    mergeJson(layoutJson, letterObject);
                    mergeJson(layoutJson, symbolObject);
                    mergeJson(layoutJson, digitObject);
                    break;
                // The numeric keyboard types each have a single layer, so both arrays get one
                // slot.
                case NUMBER_KEYBOARD:
                    layerArrays = new JSONArray[1];
                    layerNames = new String[1];
                    layerArrays[0] = jsonObject.optJSONArray("pureDigit");
                    layerNames[0] = "pureDigit";
                    // The whole returned string is parsed directly as the lookup table. Its one
                    // key, PureDigitLayout, matches the fileName in the pureDigit index entry, so
                    // no merge step is needed.
                    layoutJson = new JSONObject(getModeLayout("pureDigit"));
                    break;
                case NUMBER_DECIMAL_KEYBOARD:
                    layerArrays = new JSONArray[1];
                    layerNames = new String[1];
                    // Same single-layer pattern, using the digitMoney index entry and the
                    // DigitMoneyLayout definition.
                    layerArrays[0] = jsonObject.optJSONArray("digitMoney");
                    layerNames[0] = "digitMoney";
                    layoutJson = new JSONObject(getModeLayout("digitMoney"));
                    break;
                case IDENTITY_KEYBOARD:
                    layerArrays = new JSONArray[1];
                    layerNames = new String[1];
                    // Same single-layer pattern, using the digitId index entry and the
                    // DigitIdLayout definition.
                    layerArrays[0] = jsonObject.optJSONArray("digitId");
                    layerNames[0] = "digitId";
                    layoutJson = new JSONObject(getModeLayout("digitId"));
                    break;
            }
        } catch (JSONException e) {
            return false;
        }

        // Also reached for keyboard types that matched no case, so true does not by itself mean
        // any layout was loaded.
        return true;
    }

    // Tablets get the wide layouts; everything else falls back to the phone layouts.
    private String lightLayout(String layerName) {
        // Checked on every call, so each layer loaded in one loadLayouts run asks the device
        // separately.
        boolean isPad = DeviceUtils.isPad(context);
        // The empty string is what the "digit" case returns, because that case never assigns json.
        String json = "";
        switch (layerName) {
            case "letter":
                json = "";
                if (isPad) {
                    // The tablet letter JSON holds two definitions. The capital one carries only
                    // its id, upper-case letterTitles and the key_2_0 image and target entries,
                    // and relies on getKeyLayouts to take everything else from its parent.
                    json = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":213.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":213.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}}}";
                }
                // The tablet string above is a non-empty constant, so this test in practice
                // selects the phone layout exactly when isPad is false.
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // The phone letter layout sets isShowBubble true and adds bubble font and
                    // padding values plus per-key bubbleType entries for the first and last keys
                    // of rows 0 and 1 and key 9 of row 2. The tablet layout sets isShowBubble
                    // false and has none of these.
                    json = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":6,\"bottomMargin\":8,\"keySpacing\":12,\"rowSpacing\":24,\"isShowBubble\":true,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":80,\"bubblePaddingLeft\":70,\"bubbleFontSize\":72,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_1_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_1_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":63,\"height\":84},\"normalFunctionKey\":{\"width\":63,\"height\":84},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":100.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":100.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}}}";
                }
                break;
            // Leaves json as the empty string, which loadLayouts treats as having no definition
            // for this layer.
            case "digit":
                // The digit layer has no layout of its own.
                break;
            case "symbol":
                json = "";
                if (isPad) {
                    // The symbol layer uses columns 10, 9, 8 and 7 with extra leftMargin values on
                    // the first key of rows 1 to 3. The definitions for key_3_0 give it the "back"
                    // type.
                    json = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":84.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":161},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":167.6},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":92.5,\"width\":167.6},\"key_3_0\":{\"type\":\"back\",\"width\":213.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":213.5,\"type\":\"delete\",\"leftMargin\":92.5,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Phone counterpart of the symbol layout, with the same key grid and smaller
                    // key sizes, margins and widths.
                    json = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":6,\"bottomMargin\":8,\"keySpacing\":12,\"rowSpacing\":24,\"isShowBubble\":true,\"backgroundColor\":\"#DCE0E5\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":80,\"bubblePaddingLeft\":70,\"bubbleFontSize\":72,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":63,\"height\":84},\"normalFunctionKey\":{\"width\":63,\"height\":84},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":43.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":81},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":78},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":49.5,\"width\":78},\"key_3_0\":{\"type\":\"back\",\"width\":100.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":100.5,\"type\":\"delete\",\"leftMargin\":49,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "pureDigit":
                json = "";
                if (isPad) {
                    // The columns 3, 3, 3 and 2 give eleven key slots. That is ten digit keys for
                    // the ten characters of digitTitles plus key_3_1, which is defined as the
                    // delete key.
                    json = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":518},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Phone version of the pure digit pad: the same grid as the tablet, with
                    // smaller key sizes and margins.
                    json = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":256},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digitId":
                json = "";
                if (isPad) {
                    // The columns 3, 3, 3 and 3 give twelve slots. That is eleven digit keys for
                    // the eleven characters of digitTitles plus key_3_2 as the delete key. key_3_0
                    // is additionally marked positionFixed.
                    json = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Phone version of the identity pad, with the same grid and flags and smaller
                    // dimensions.
                    json = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digitMoney":
                json = "";
                if (isPad) {
                    // Same grid as the identity pad. Only the id and the character in the tenth
                    // position of digitTitles differ.
                    json = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Phone version of the decimal pad, with the same grid and smaller dimensions.
                    json = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#DCE0E5\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#FFFFFF\",\"#B8BDC6\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#B8BDC6\",\"#A4AAB5\"],\"color\":[\"#000000\",\"#000000\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#848689\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            default:
                // Layer names outside the listed ones yield null, which callers guard against
                // before parsing.
                json = null;
                break;
        }
        // Returns a complete JSON object string for a known layer, the empty string for "digit",
        // or null for any other name.
        return json;
    }

    // Tablets get the wide layouts; everything else falls back to the phone layouts.
    private String darkLayout(String layerName) {
        // Follows the same selection logic and layer set as lightLayout. The dark definitions use
        // the same layout geometry and change only background, key, text and shadow colours.
        boolean isPad = DeviceUtils.isPad(context);
        String json = "";
        switch (layerName) {
            case "letter":
                json = "";
                if (isPad) {
                    // Dark tablet letter layout, with the same small and capital pair as the light
                    // version.
                    json = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":213.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":213.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Dark phone letter layout, including the same bubble settings as the light
                    // phone version.
                    json = "{\"CompleteLetterLayout_small\":{\"keyboardParams\":{\"id\":11,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":6,\"bottomMargin\":8,\"keySpacing\":12,\"rowSpacing\":24,\"isShowBubble\":true,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"letterTitles\":\"qwertyuiopasdfghjklzxcvbnm\",\"columns\":[10,10,10,9]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":80,\"bubblePaddingLeft\":70,\"bubbleFontSize\":72,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_1_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_1_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_2_0\":{\"image\":[\"complete_capslock_normal\",\"complete_capslock_highlight\"]},\"key_2_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_3_0\":{\"title\":\"#+=\"},\"key_3_8\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":63,\"height\":84},\"normalFunctionKey\":{\"width\":63,\"height\":84},\"key_0_0_9\":{\"type\":\"digit\"},\"key_1_0_9\":{\"type\":\"letter\"},\"key_2_1_9\":{\"type\":\"letter\"},\"key_2_0\":{\"type\":\"capslock\",\"target\":12,\"desc\":[\"切换至大写\",\"Switchtouppercase\"]},\"key_3_1_7\":{\"type\":\"letter\"},\"key_3_0\":{\"type\":\"switch\",\"width\":100.5,\"target\":2,\"desc\":[\"切换至符号键盘\",\"Switchtosymbolkeyboard\"]},\"key_3_8\":{\"width\":100.5,\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}},\"CompleteLetterLayout_capital\":{\"keyboardParams\":{\"id\":12,\"letterTitles\":\"QWERTYUIOPASDFGHJKLZXCVBNM\"},\"keyStyles\":{\"key_2_0\":{\"image\":[\"complete_capslock_highlight\",\"complete_capslock_normal\"]}},\"keyParams\":{\"key_2_0\":{\"target\":11,\"desc\":[\"切换至小写\",\"Switchtolowercase\"]}}}}";
                }
                break;
            // Leaves json as the empty string, so loadLayouts skips the digit merge in dark mode
            // as well.
            case "digit":
                // The digit layer has no layout of its own.
                break;
            case "symbol":
                json = "";
                if (isPad) {
                    // Dark tablet symbol layout.
                    json = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":137,\"height\":106},\"normalFunctionKey\":{\"width\":137,\"height\":106},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":84.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":161},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":167.6},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":92.5,\"width\":167.6},\"key_3_0\":{\"type\":\"back\",\"width\":213.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":213.5,\"type\":\"delete\",\"leftMargin\":92.5,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Dark phone symbol layout.
                    json = "{\"CompleteSymbolLayout\":{\"keyboardParams\":{\"id\":2,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":6,\"bottomMargin\":8,\"keySpacing\":12,\"rowSpacing\":24,\"isShowBubble\":true,\"backgroundColor\":\"#000000\",\"symbolTitles\":\"!@#$%^&*()-_+{}[]<>:;\\\"',.?=/\\\\|~`\",\"columns\":[10,9,8,7]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\",\"bubblePaddingTop\":80,\"bubblePaddingLeft\":70,\"bubbleFontSize\":72,\"bubbleFontName\":\"SFUIDisplay-Regular\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_0_0\":{\"bubbleType\":\"left\",\"bubblePaddingLeft\":60},\"key_0_9\":{\"bubbleType\":\"right\",\"bubblePaddingLeft\":70},\"key_3_0\":{\"title\":\"abc\"},\"key_3_6\":{\"image\":[\"complete_delete_normal\",\"complete_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":63,\"height\":84},\"normalFunctionKey\":{\"width\":63,\"height\":84},\"key_0_0_9\":{\"type\":\"symbol\"},\"key_1_0\":{\"type\":\"symbol\",\"leftMargin\":43.5},\"key_1_1_8\":{\"type\":\"symbol\"},\"key_2_0\":{\"type\":\"symbol\",\"leftMargin\":81},\"key_2_1_7\":{\"type\":\"symbol\"},\"key_3_2_5\":{\"type\":\"symbol\",\"width\":78},\"key_3_1\":{\"type\":\"symbol\",\"leftMargin\":49.5,\"width\":78},\"key_3_0\":{\"type\":\"back\",\"width\":100.5,\"target\":11,\"desc\":[\"返回字母键盘\",\"Backtoletterkeyboard\"]},\"key_3_6\":{\"width\":100.5,\"type\":\"delete\",\"leftMargin\":49,\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "pureDigit":
                json = "";
                if (isPad) {
                    // Dark tablet pure digit pad.
                    json = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":518},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Dark phone pure digit pad.
                    json = "{\"PureDigitLayout\":{\"keyboardParams\":{\"id\":5,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"1234567890\",\"columns\":[3,3,3,2]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_1\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"leftMargin\":256},\"key_3_1\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digitId":
                json = "";
                if (isPad) {
                    // Dark tablet identity pad.
                    json = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Dark phone identity pad.
                    json = "{\"DigitIdLayout\":{\"keyboardParams\":{\"id\":3,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789X0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            case "digitMoney":
                json = "";
                if (isPad) {
                    // Dark tablet decimal pad.
                    json = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":1530,\"height\":496,\"rowNumber\":4,\"topMargin\":16,\"leftMargin\":8,\"bottomMargin\":8,\"keySpacing\":16,\"rowSpacing\":16,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":56,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":40,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":494,\"height\":106},\"normalFunctionKey\":{\"width\":494,\"height\":106},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                if (json == null || json.length() == 0 || json.equals("{}") || !isPad) {
                    // Dark phone decimal pad.
                    json = "{\"DigitMoneyLayout\":{\"keyboardParams\":{\"id\":4,\"width\":750,\"height\":432,\"rowNumber\":4,\"topMargin\":10,\"leftMargin\":6,\"bottomMargin\":6,\"keySpacing\":12,\"rowSpacing\":12,\"isShowBubble\":false,\"backgroundColor\":\"#000000\",\"digitTitles\":\"123456789.0\",\"columns\":[3,3,3,3]},\"keyStyles\":{\"normalInputKey\":{\"backgroundColor\":[\"#3A3A3A\",\"#5A5A5A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":48,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"normalFunctionKey\":{\"backgroundColor\":[\"#5A5A5A\",\"#7A7A7A\"],\"color\":[\"#FFFFFF\",\"#FFFFFF\"],\"fontName\":\"SFUIDisplay-Regular\",\"fontSize\":36,\"cornerRadius\":5,\"shadowColor\":\"#66000000\",\"shadowOffset\":\"0,1\"},\"key_3_2\":{\"image\":[\"digit_delete_normal\",\"digit_delete_highlight\"]}},\"keyParams\":{\"normalInputKey\":{\"width\":238,\"height\":95},\"normalFunctionKey\":{\"width\":238,\"height\":95},\"key_0_0_2\":{\"type\":\"digit\"},\"key_1_0_2\":{\"type\":\"digit\"},\"key_2_0_2\":{\"type\":\"digit\"},\"key_3_0\":{\"type\":\"digit\",\"positionFixed\":true},\"key_3_1\":{\"type\":\"digit\"},\"key_3_2\":{\"type\":\"delete\",\"desc\":[\"删除\",\"Backspace\"]}}}}";
                }
                break;
            default:
                // Unknown layer names yield null here too, matching lightLayout.
                json = null;
                break;
        }
        // Returns a complete JSON object string for a known layer, the empty string for "digit",
        // or null for any other name.
        return json;
    }


    /**
     * Builds a ragged array indexed [layer][entry], with one KeyboardKey per index entry of each
     * layer. For the full keyboard this gives row 0 with two keys (small, then capital), row 1
     * with one symbol key and row 2 null. Returns null when loading left either layerArrays or
     * layoutJson unset.
     */
    public KeyboardKey[][] getKeyLayouts() {
        KeyboardKey[][] keyLayout = null;
        // Both fields must be set; a load that stopped early or matched no keyboard type leaves at
        // least one of them null.
        if (layerArrays != null && layoutJson != null) {
            // Only the outer dimension is fixed here; each row is sized from its own index array
            // below.
            keyLayout = new KeyboardKey[layerArrays.length][];
            for (int i = 0; i < layerArrays.length; i++) {
                JSONArray array = layerArrays[i];
                if (array != null) {
                    // A row whose index array is null stays null in the result, so callers must
                    // check each row.
                    keyLayout[i] = new KeyboardKey[array.length()];
                    for (int j = 0; j < array.length(); j++) {
                        // Index elements that are not JSON objects leave their slot null.
                        JSONObject keyObject = array.optJSONObject(j);
                        if (keyObject != null) {
                            // optString returns the empty string for a missing key, so an entry
                            // with no parent looks up "" below. That finds nothing unless the
                            // table has such a key.
                            String fileName = keyObject.optString("fileName");
                            String parent = keyObject.optString("parent");
                            // fileObject is null if the name is absent from layoutJson, and it is
                            // then passed to KeyboardKey as is.
                            JSONObject fileObject = layoutJson.optJSONObject(fileName);
                            JSONObject parentObject = layoutJson.optJSONObject(parent);
                            // An entry without a usable parent is built from its own definition
                            // alone.
                            if (parentObject == null) {
                                KeyboardKey layout = new KeyboardKey(fileObject);
                                // Every key in a row gets the layer named at the same index in
                                // layerNames.
                                layout.setLayer(KeyboardLayer.fromName(layerNames[i]));
                                keyLayout[i][j] = layout;
                            } else {
                                // Child layouts start from the parent and override it with their own entries.
                                KeyboardKey layout = new KeyboardKey(parentObject);
                                // Example: the capital entry starts from the full small-letter
                                // definition, and applyOverrides then receives the capital
                                // definition with its own id, letterTitles and key_2_0 values.
                                layout.applyOverrides(fileObject);
                                layout.setLayer(KeyboardLayer.fromName(layerNames[i]));
                                keyLayout[i][j] = layout;
                            }
                        }
                    }
                }
            }
        }
        // Null when nothing was loaded; otherwise rows and slots may still be null, as described
        // above.
        return keyLayout;
    }
}
