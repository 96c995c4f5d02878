/*
 * Drives an on-screen secure keyboard that lives in its own application window at the bottom of
 * the screen. Key layouts are loaded into rows of KeyView models (keyRows), and KeyboardView
 * panels are built from those rows, one per key group. refreshContainer places the optional top
 * bar and the current panel in a vertical container, which setKeyboardShown adds to or removes
 * from the WindowManager. Touches come back through the KeyboardListener methods, which highlight
 * or preview keys and then route a release to character input, delete, done, clear or panel
 * switching, reporting results to the KeyboardCallback. Show and hide requests made off the main
 * thread are posted to a handler on the main looper.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.util.DeviceUtils;
import com.lorvatix.mobile.util.WeakHandler;
import com.lorvatix.mobile.sipkeyboard.drawable.KeyDrawables;
import com.lorvatix.mobile.sipkeyboard.key.BaseKey;
import com.lorvatix.mobile.sipkeyboard.key.CharKey;
import com.lorvatix.mobile.sipkeyboard.key.ControlKey;
import com.lorvatix.mobile.sipkeyboard.key.KeyCode;
import com.lorvatix.mobile.sipkeyboard.key.KeyGroup;
import com.lorvatix.mobile.sipkeyboard.key.KeyView;
import com.lorvatix.mobile.sipkeyboard.layout.KeyboardKey;
import com.lorvatix.mobile.sipkeyboard.layout.KeyboardLayoutLoader;
import com.lorvatix.mobile.sipkeyboard.view.KeyPreview;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardListener;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardTopBarView;
import com.lorvatix.mobile.sipkeyboard.view.KeyboardView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 安全键盘控制器
 */
public class SipKeyboardController extends BaseKeyboardView implements KeyboardListener {

  /**
   * Extra pixels added below a non-zero mandatory gesture inset when computing navBarInset; a 48
   * px gesture inset gives the panel a 56 px bottom margin.
   */
  private static int systemGestureMargin = 8;
  /**
   * Spoken announcement texts used when getLanguageIndex returns 0, keyed by message index: 0
   * shown, 1 hidden, 2 input, 3 delete, 4 cleared, 5 switched.
   */
  private static final SparseArray<String> chineseMessages = new SparseArray<>();

  static {
    chineseMessages.put(0, "安全键盘已显示, 建议佩戴耳机输入");
    chineseMessages.put(1, "安全键盘已隐藏");
    chineseMessages.put(2, "输入成功");
    chineseMessages.put(3, "删除成功");
    chineseMessages.put(4, "输入内容已清空");
    chineseMessages.put(5, "切换键盘成功");
  }

  /**
   * Uses the same indices as chineseMessages and is picked when the first locale's language does
   * not start with "zh".
   */
  private static final SparseArray<String> englishMessages = new SparseArray<>();

  static {
    englishMessages.put(0, "Security keyboard is displayed, please wear headphone to input");
    englishMessages.put(1, "Security keyboard is dismissed");
    englishMessages.put(2, "Input successfully");
    englishMessages.put(3, "Delete successfully");
    englishMessages.put(4, "Clear successfully");
    englishMessages.put(5, "Switch keyboard successfully");
  }

  private Context context;

  /**
   * Built on the main looper so that show and hide requests from other threads end up running
   * setKeyboardShown on the main thread.
   */
  private BackgroundHandler eventHandler;

  private AccessibilityManager accessibilityManager;

  /**
   * Replaced as a whole by applySettings; every setter writes into whatever object this field
   * holds at that moment.
   */
  private KeyboardSettings settings = new KeyboardSettings();

  private KeyboardTopBarView topBar;

  private LinearLayout containerLayout;

  /**
   * Key models per layout row, indexed like the loader's rows. A row is null when the loader's row
   * is null, and an entry is null when its layout key is invalid, so every loop over it skips
   * nulls.
   */
  private KeyView[][] keyRows;

  /**
   * Panel currently placed in the container; null until initPanels finds a usable first row.
   */
  private KeyboardView currentPanel;

  /**
   * Panels built so far, searched by key group when switching. initPanels replaces the list, so
   * panels created earlier by switching are dropped.
   */
  private ArrayList<KeyboardView> panels;

  /**
   * Tracks whether the container window is meant to be on screen; setKeyboardShown uses it to
   * ignore repeated show or hide requests.
   */
  private boolean keyboardShown;

  private KeyboardCallback keyboardCallback;

  /**
   * Window for key previews, created on the first preview and discarded whenever the keyboard
   * window is shown, hidden or removed.
   */
  private RelativeLayout previewContainer;

  private KeyPreview previewView;

  /**
   * Bottom gap reserved for the gesture navigation area, set by the insets listener on API 29 and
   * later and otherwise 0. It feeds the panel margin, the preview window height and
   * getTotalHeight.
   */
  private int navBarInset = 0;


  /**
   * The order matters: rows must be built before initPanels reads them, and the container must
   * exist before refreshContainer fills it. Defaults come from a fresh KeyboardSettings.
   */
  public SipKeyboardController(Context context) {
    this.context = context;
    accessibilityManager =
        (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    createHandler();
    createContainer();
    buildKeyRows(settings.getKeyboardType(), settings.getDisplayMode());
    initPanels(settings.getDisplayMode());
    refreshContainer();
  }

  /**
   * Sends one accessibility event carrying the text, and only when isAccessibilityEnabled reports
   * true; announceText and the hover callbacks all go through here.
   */
  private void postAccessibilityText(int type, String text) {
    if (isAccessibilityEnabled()) {
      AccessibilityEvent e = AccessibilityEvent.obtain(type);
      e.setEnabled(isAccessibilityEnabled());
      e.setClassName(getClass().getName());
      e.setPackageName(context.getPackageName());
      e.getText().add(text);
      accessibilityManager.sendAccessibilityEvent(e);
    }
  }

  private boolean isAccessibilityEnabled() {
    return false;
  }

  private void createHandler() {
    eventHandler = new BackgroundHandler(this, Looper.getMainLooper());
  }


  /**
   * Loads the layout for the type and mode and rebuilds keyRows from it, keeping the loader's row
   * and column positions. Each key gets the screen width as keyWidth and a height from
   * computeKeyboardSize, based on its own width-to-height ratio. If the loader returns no layouts,
   * the previous keyRows stay in place.
   */
  private void buildKeyRows(SIPKeyboardType type, final DisplayMode mode) {
    KeyboardKey[][] keyLayouts = KeyboardLayoutLoader.getInstance(context, type, mode)
        .getKeyLayouts();
    if (keyLayouts == null) {
      return;
    }
    keyRows = new KeyView[keyLayouts.length][];
    for (int i = 0; i < keyLayouts.length; i++) {
      KeyboardKey[] row = keyLayouts[i];
      if (row == null) {
        continue;
      }
      keyRows[i] = new KeyView[row.length];
      for (int j = 0; j < row.length; j++) {
        KeyboardKey key = row[j];
        if (!key.isValid()) {
          continue;
        }
        double ratio = key.getLayout().getWidth() / key.getLayout().getHeight();
        int[] size = computeKeyboardSize(ratio);
        int keyWidth = size[0];
        int keyHeight = size[1];
        key.setSize(context, keyWidth, keyHeight);
        keyRows[i][j] = new KeyView(key, type);
      }
    }
  }


  /**
   * The listener reacts only to ACTION_OUTSIDE, which the window receives because of
   * FLAG_WATCH_OUTSIDE_TOUCH. It always returns false, so it consumes nothing.
   */
  private void createContainer() {
    containerLayout = new LinearLayout(context);
    containerLayout.setOrientation(LinearLayout.VERTICAL);
    containerLayout.setBackgroundColor(Color.GRAY);
    containerLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
          float y = event.getRawY();
          int[] location = new int[2];
          containerLayout.getLocationOnScreen(location);
          int[] area = new int[4];
          if (keyboardCallback != null) {
            area = keyboardCallback.getKeyboardBounds();
          }
          // Hides only for a touch above the keyboard's top edge that also falls outside the band
          // from area[1] to area[1] + area[3] reported by the callback. With a band from 400 to
          // 500, a touch at y 450 keeps the keyboard up and one at y 300 hides it. Without a
          // callback the band is 0 to 0.
          if (settings.isAutoHide() && keyboardShown && y < location[1]
              && (y < area[1] || y > area[1] + area[3])) {
            hide();
          }
        }
        return false;
      }
    });
  }

  /**
   * The panel fills the width at the current model's key height, with navBarInset as its bottom
   * margin so the keys sit above the gesture area.
   */
  private LinearLayout.LayoutParams createPanelParams() {
    LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, getPanelHeight());
    panelParams.bottomMargin = navBarInset;
    return panelParams;
  }

  /**
   * Returns null when there is no top bar; refreshContainer calls it only when topBar is set.
   */
  private LinearLayout.LayoutParams createTopBarParams() {
    if (topBar == null) {
      return null;
    }
    return new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, topBar.getDesignatedHeight());
  }

  /**
   * Keyboard window settings: not focusable, so the app keeps its input focus; not touch modal, so
   * touches outside reach the windows behind; secure, so its content stays out of screenshots; and
   * watching outside touches for auto-hide.
   */
  private WindowManager.LayoutParams createKeyboardWindowParams() {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    params.gravity = Gravity.BOTTOM;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
        WindowManager.LayoutParams.FLAG_SECURE |
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

    params.format = PixelFormat.RGBA_8888;
    return params;
  }


  /**
   * In strict mode a delete is passed on only when there is input, isDeletable allows it and a
   * callback is set. Otherwise every delete goes to the callback, if there is one.
   */
  private void handleDelete() {
    if (settings.isStrictMode()) {
      if (getInputLength() > 0 && isDeletable() && keyboardCallback != null) {
        keyboardCallback.onDelete();
        announceText(getMessage(3));
      }
    } else if (keyboardCallback != null) {
      keyboardCallback.onDelete();
      announceText(getMessage(3));
    }
  }


  /**
   * The preview window covers the keyboard height plus one preview height above it plus
   * navBarInset. It is not touchable, so touches pass through to the keyboard window below.
   */
  private WindowManager.LayoutParams createWindowParams(int keyHeight) {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.gravity = Gravity.BOTTOM;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = getKeyboardHeight() + keyHeight + navBarInset;
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
        WindowManager.LayoutParams.FLAG_SECURE;
    params.format = PixelFormat.TRANSPARENT;
    return params;
  }

  /**
   * Returns 0 for a Chinese first locale or when no locale can be read, and 1 otherwise; "zh"
   * gives 0 and "en" gives 1. The index selects both the message table and the key label in
   * getKeyText.
   */
  private int getLanguageIndex() {
    Locale locale = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LocaleList list = context.getResources().getConfiguration().getLocales();
      if (!list.isEmpty()) {
        locale = list.get(0);
      }
    } else {
      locale = context.getResources().getConfiguration().locale;
    }
    if (locale == null) {
      return 0;
    }
    return !locale.getLanguage().startsWith("zh") ? 1 : 0;
  }

  /**
   * SparseArray.get returns null for an index outside 0 to 5.
   */
  private String getMessage(int index) {
    return (getLanguageIndex() == 0 ? chineseMessages : englishMessages).get(index);
  }

  /**
   * Previews are shown only on non-tablets whose screen width does not exceed its height, on an
   * editable current model, and never for control keys. Callers cast the key to CharKey when this
   * returns true.
   */
  private boolean shouldShowPreview(BaseKey key) {
    return !DeviceUtils.isTablet(context) && currentPanel.getCurrentModel().isEditable()
        && DeviceUtils.getScreenWidth(context) <= DeviceUtils.getScreenHeight(context)
        && !(key instanceof ControlKey);
  }

  /**
   * Plays the system keypress effect at 0.3 volume and does nothing when no audio service is
   * returned.
   */
  private void playClickSound() {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager == null) {
      return;
    }
    audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.3f);
  }

  /**
   * Does nothing when the requested state equals the current one. Existing windows are removed
   * before any add, so the container is never added twice, and the preview window is dropped until
   * the next preview. The flag and the announcement update even when there is no container.
   */
  private void setKeyboardShown(boolean show) {
    if ((keyboardShown && show) || (!keyboardShown && !show)) {
      return;
    }
    if (containerLayout != null) {
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      //需要先删除现有的键盘窗口
      if (containerLayout.getParent() != null) {
        wm.removeViewImmediate(containerLayout);
      }

      if (previewContainer != null && previewContainer.getParent() != null) {
        wm.removeViewImmediate(previewContainer);
        previewContainer.removeAllViews();
        previewContainer = null;
      }

      if (show) {
        wm.addView(containerLayout, createKeyboardWindowParams());
        // Refreshing after the add puts the current panel and top bar in place before onShown
        // fires.
        refreshContainer();
        if (keyboardCallback != null) {
          keyboardCallback.onShown();
        }
      } else {
        if (keyboardCallback != null) {
          keyboardCallback.onHidden();
        }
      }
    }

    keyboardShown = show;
    announceText(getMessage(show ? 0 : 1));
  }

  /**
   * Character keys take their text from the current model, so the active layout applies. Other
   * keys use the label at the language index. A null key or panel, or a missing label, gives "".
   */
  private String getKeyText(BaseKey key) {
    if (key == null) {
      return "";
    }
    if (currentPanel == null) {
      return "";
    }
    if (key instanceof CharKey) {
      return currentPanel.getCurrentModel().getCharText((CharKey) key);
    }
    int index = getLanguageIndex();
    String[] labels = key.getLabels();
    if (labels != null && labels.length > index) {
      return labels[index];
    }
    return "";
  }


  //检查输入是否符合设置的正则表达式
  private boolean isInputAllowed(String newInput) {
    // A blank pattern accepts any text; otherwise the whole text must match, so [0-9] accepts "7"
    // but not "7a". An invalid pattern rejects all input instead of throwing.
    String pattern = settings.getInputPattern();
    try {
      if (TextUtils.isEmpty(pattern) || Pattern.matches(pattern, newInput)) {
        return true;
      }
    } catch (PatternSyntaxException ex) {
      return false;
    }
    return false;
  }

  /**
   * Builds a fresh list holding one panel, for the group of the first key of the first row, and
   * makes it current. The list is replaced before the keyRows[0][0] check, so a null first key
   * leaves an empty list with currentPanel unchanged.
   */
  private void initPanels(final DisplayMode mode) {
    // The panel build is skipped when no layout rows were loaded. currentPanel then keeps its
    // previous value, or stays null on first use, and refreshContainer then adds no panel.
    if (keyRows == null || keyRows.length <= 0 || keyRows[0] == null || keyRows[0].length <= 0) {
      return;
    }
    panels = new ArrayList<>();
    KeyboardView panel = createPanel(mode);
    if (keyRows[0][0] == null) {
      return;
    }
    panel.setModelList(findRowOfType(keyRows[0][0].getKeyGroup()));
    currentPanel = panel;
    panels.add(panel);
    currentPanel.setListener(SipKeyboardController.this);
  }

  /**
   * Turns the setting into per-code flags on every key view: ALL sets letters, symbols and digits,
   * NONE clears all three, and ONLY_DIGITAL sets digits alone. Other values change nothing.
   */
  private void applyDisorder(DisorderType disorder) {
    switch (disorder) {
      case ALL:
        setKeyTypeEnabled(KeyCode.LETTER, true);
        setKeyTypeEnabled(KeyCode.SYMBOL, true);
        setKeyTypeEnabled(KeyCode.DIGIT, true);
        break;
      case NONE:
        setKeyTypeEnabled(KeyCode.LETTER, false);
        setKeyTypeEnabled(KeyCode.SYMBOL, false);
        setKeyTypeEnabled(KeyCode.DIGIT, false);
        break;
      case ONLY_DIGITAL:
        setKeyTypeEnabled(KeyCode.LETTER, false);
        setKeyTypeEnabled(KeyCode.SYMBOL, false);
        setKeyTypeEnabled(KeyCode.DIGIT, true);
        break;
      default:
        break;
    }
  }

  /**
   * Finds a key view whose code equals the control key's code, then switches to the panel for that
   * view's group and selects the model by the code. The panel is either a listed one or a new one
   * that is added to the list. A code that matches no view does nothing.
   */
  private void handleControlKey(ControlKey key) {
    int id = key.getCode();
    KeyView keyView = null;
    for (int i = 0; i < keyRows.length; i++) {
      KeyView[] row = keyRows[i];
      if (row == null) {
        continue;
      }
      for (int j = 0; j < row.length; j++) {
        KeyView view = row[j];
        if (view != null && view.getKeyCode() == id) {
          keyView = view;
          break;
        }
      }
    }
    if (keyView == null) {
      return;
    }

    if (key.getType() == KeyCode.CAPSLOCK) {
      //切换大小写后更新按键代码
      keyView.setModel(currentPanel.getCurrentModel());
    } else {
      // Any other control key first rebuilds the panel list from the default display mode, so the
      // search below sees only that one panel.
      initPanels(settings.getDefaultDisplayMode());
    }
    boolean found = false;
    for (KeyboardView panel : panels) {
      if (panel.getModelType() == keyView.getKeyGroup()) {
        currentPanel = panel;
        refreshContainer();
        currentPanel.selectModel(id);
        found = true;
        break;
      }
    }
    // When no listed panel matches the group, one is built in the current display mode from that
    // group's row.
    if (!found) {
      KeyboardView panel = createPanel(settings.getDisplayMode());
      panel.setModelList(findRowOfType(keyView.getKeyGroup()));
      currentPanel = panel;
      refreshContainer();
      panels.add(panel);
      currentPanel.setListener(SipKeyboardController.this);
      panel.selectModel(id);
    }
    announceText(getMessage(5));
  }

  /**
   * Returns the first row whose first key belongs to the group, or null; each row's group is
   * judged by its first key only.
   */
  private KeyView[] findRowOfType(KeyGroup keyGroup) {
    if (keyRows == null) {
      return null;
    }
    for (int i = 0; i < keyRows.length; i++) {
      KeyView[] row = keyRows[i];
      if (row != null && row.length > 0 && row[0] != null
          && row[0].getKeyGroup() == keyGroup) {
        return row;
      }
    }
    return null;
  }

  /**
   * Ignores a mode equal to the current one. Otherwise it records the mode and rebuilds rows and
   * panels so key sizes follow it, then updates the top bar and container.
   */
  private void changeDisplayMode(DisplayMode mode) {
    if (mode == settings.getDisplayMode()) {
      return;
    }
    settings.setDisplayMode(mode);
    buildKeyRows(settings.getKeyboardType(), mode);
    initPanels(mode);
    if (topBar != null) {
      topBar.updateWhenDisplayModeChange(mode);
    }
    refreshContainer();
  }

  /**
   * Follows the same pattern as changeDisplayMode for the keyboard type, without touching the top
   * bar.
   */
  private void applyKeyboardType(SIPKeyboardType type) {
    if (type == settings.getKeyboardType()) {
      return;
    }
    settings.setKeyboardType(type);
    buildKeyRows(type, settings.getDisplayMode());
    initPanels(settings.getDisplayMode());
    refreshContainer();
  }

  /**
   * Moves the switch key on the other group's rows and the digit row to x, y and points it at the
   * first key code of the target row. For SWITCH_LETTER, symbol and digit keys target the letter
   * row; for SWITCH_SYMBOL, letter and digit keys target the symbol row. Any other type leaves
   * nextId at 0 and changes only the digit row. A missing target row stops everything.
   */
  private void applyOperationKeyPosition(SIPOperationKeyType positionType,
      Integer x, Integer y) {
    KeyView[] letterKeys = findRowOfType(KeyGroup.LETTER);
    KeyView[] symbolKeys = findRowOfType(KeyGroup.SYMBOL);
    KeyView[] digitKeys = findRowOfType(KeyGroup.DIGIT);
    int nextId = 0;
    if (positionType == SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_LETTER) {
      if (letterKeys == null || letterKeys.length <= 0) {
        return;
      }
      nextId = letterKeys[0].getKeyCode();
      if (symbolKeys != null) {
        for (int i = 0; i < symbolKeys.length; i++) {
          symbolKeys[i].setTypePosition(KeyCode.SWITCH, x, y, nextId);
        }
      }
    } else if (positionType == SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_SYMBOL) {
      if (symbolKeys == null || symbolKeys.length <= 0) {
        return;
      }
      nextId = symbolKeys[0].getKeyCode();
      if (letterKeys != null) {
        for (int i = 0; i < letterKeys.length; i++) {
          letterKeys[i].setTypePosition(KeyCode.SWITCH, x, y, nextId);
        }
      }
    }
    if (digitKeys != null) {
      for (int i = 0; i < digitKeys.length; i++) {
        digitKeys[i].setTypePosition(KeyCode.SWITCH, x, y, nextId);
      }
    }
  }

  /**
   * Builds a panel for the mode. On API 29 and later it also listens for window insets to keep
   * navBarInset and its own bottom margin in step with the gesture area.
   */
  private KeyboardView createPanel(DisplayMode mode) {
    final KeyboardView panel = new KeyboardView(context, mode);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      panel.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
          Insets gestureInsets = insets.getMandatorySystemGestureInsets();
          // A zero gesture inset reserves no margin; otherwise systemGestureMargin is added on
          // top.
          navBarInset = gestureInsets.bottom == 0 ? 0 : gestureInsets.bottom + systemGestureMargin;
          LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panel.getLayoutParams();
          // Layout is requested only when the margin actually changes, not on every insets
          // dispatch.
          if (params.bottomMargin != navBarInset) {
            params.bottomMargin = navBarInset;
            containerLayout.requestLayout();
          }
          return insets.consumeSystemWindowInsets();
        }
      });
    }
    return panel;
  }

  /**
   * Rebuilds the container's children with the top bar above the panel, taking the background
   * color from the current model. A view that still has another parent is not added.
   */
  private void refreshContainer() {
    containerLayout.removeAllViews();
    if (currentPanel != null) {
      containerLayout.setBackgroundColor(currentPanel.getCurrentModel().getBackgroundColor());
    }
    if (topBar != null && topBar.getParent() == null) {
      containerLayout.addView(topBar, createTopBarParams());
    }
    if (currentPanel != null && currentPanel.getParent() == null) {
      containerLayout.addView(currentPanel, createPanelParams());
    }
  }

  /**
   * The preview is only made transparent; its window stays, so the next showKeyPreview can reuse
   * it.
   */
  private void hidePreview(BaseKey key) {
    if (previewView != null) {
      previewView.setAlpha(0.0f);
    }
  }

  /**
   * Announcements require API 16, where TYPE_ANNOUNCEMENT exists.
   */
  private void announceText(String msg) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      postAccessibilityText(AccessibilityEvent.TYPE_ANNOUNCEMENT, msg);
    }
  }


  /**
   * Passes the flag for one key code to every non-null key view.
   */
  private void setKeyTypeEnabled(KeyCode keyType, Boolean enable) {
    for (KeyView[] keyRow : keyRows) {
      if (keyRow == null) {
        continue;
      }
      for (KeyView key : keyRow) {
        if (key == null) {
          continue;
        }
        key.setTypeEnabled(keyType, enable);
      }
    }
  }

  //更新所有符合条件的按钮标签的位置
  private void updateKeyTypeLabel(KeyCode keyType, Integer x, Integer y) {
    for (KeyView[] keyRow : keyRows) {
      if (keyRow == null) {
        continue;
      }
      for (KeyView key : keyRow) {
        if (key == null) {
          continue;
        }
        // The last argument is 0 here, whereas applyOperationKeyPosition passes the switch
        // target's code.
        key.setTypePosition(keyType, x, y, 0);
      }
    }
  }

  //更新所有按钮的大小
  private void updateAllKeySizes(Integer width, Integer height) {
    for (KeyView[] keyRow : keyRows) {
      if (keyRow == null) {
        continue;
      }
      for (KeyView key : keyRow) {
        if (key == null) {
          continue;
        }
        // Here the x and y from setOperationKeyPosition are used as a width and height.
        key.setSize(width, height);
      }
    }
  }

  /**
   * Fills the preview with the model's text for the key and creates the preview view and its
   * window on first use. It then positions the preview inside the window by the key's alignment.
   */
  private void showKeyPreview(CharKey key) {
    if (previewView == null) {
      previewView = new KeyPreview(context);
    }
    KeyView model = currentPanel.getCurrentModel();
    String label = model.getCharText(key);
    previewView.showPreview(key, label, settings.getDisplayMode());
    if (previewContainer == null) {
      previewContainer = new RelativeLayout(context);
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      WindowManager.LayoutParams params = createWindowParams(previewView.getPreviewHeight());
      wm.addView(previewContainer, params);
      previewContainer.addView(previewView);
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        previewView.getPreviewWidth(), previewView.getPreviewHeight());
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // For a key at x 100 and 80 wide with a 120-wide preview: LEFT gives a left margin of 100,
    // RIGHT gives 60 so the right edges line up, and CENTER gives 80 so the centers line up.
    switch (key.getAlignment()) {
      case LEFT:
        params.leftMargin = (int) key.getX();
        break;
      case RIGHT:
        params.leftMargin = (int) key.getX() - (previewView.getPreviewWidth() - (int) key
            .getWidth());
        break;
      case CENTER:
        params.leftMargin = (int) key.getX() - (previewView.getPreviewWidth() - (int) key
            .getWidth()) / 2;
        break;
    }
    // With y 200, key height 100 and preview height 160, this gives 200 - 60 = 140, then 300 after
    // the next line; the net result is key y plus key height, plus the top bar height when a bar
    // is set.
    params.topMargin = (int) key.getY() - (previewView.getPreviewHeight() - (int) key.getHeight());
    params.topMargin += previewView.getPreviewHeight();
    if (topBar != null) {
      params.topMargin += topBar.getDesignatedHeight();
    }
    previewView.setLayoutParams(params);

    previewView.setVisibility(View.VISIBLE);
    previewView.setAlpha(1.0f);
  }

  //计算键盘可用区域大小
  private int[] computeKeyboardSize(double ratio) {
    int keyboardWidth, keyboardHeight;
    int[] size = new int[2];
    int[] screen = DeviceUtils.getScreenSize(context);
    keyboardWidth = screen[0];
    keyboardHeight = 0;
    size[0] = keyboardWidth;
    size[1] = keyboardHeight;
    Configuration configuration = context.getResources().getConfiguration();
    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      keyboardHeight = (int) (keyboardWidth * ratio);
      size[1] = keyboardHeight;
    } else {
      keyboardHeight = 2 * screen[1] / 5;
      size[1] = keyboardHeight;
    }
    return size;
  }

  /**
   * Handles only CharKey instances. Input is refused once the current length reaches maxLength (6
   * of 6, say) or when the text fails the pattern. In strict mode appendInput must accept the text
   * before the callback hears of it; otherwise the callback's canInput decides.
   */
  private void handleCharKey(BaseKey key) {
    if (key instanceof CharKey) {
      CharKey charKey = (CharKey) key;
      KeyView model = currentPanel.getCurrentModel();
      String text = model.getCharText(charKey);
      //最大长度不能大于限制
      if (getInputLength() < settings.getMaxLength() && isInputAllowed(text)) {
        //严格模式的情况下需做二次校验
        if (settings.isStrictMode()) {
          if (appendInput(text) && keyboardCallback != null) {
            keyboardCallback.onInput(text);
            announceText(getMessage(2));
          }
        } else if (keyboardCallback != null && keyboardCallback.canInput(text)) {
          keyboardCallback.onInput(text);
          announceText(getMessage(2));
        }
      }
    }
  }

  /**
   * Routes a released key by its type, casting control types to ControlKey. DONE hides the
   * keyboard before onDone, and CLEAR clears the local input only when a callback is set.
   */
  private void handleKeyAction(BaseKey key) {
    if (key == null) {
      return;
    }
    switch (key.getType()) {
      case LETTER:
      case SYMBOL:
      case DIGIT:
        handleCharKey(key);
        break;
      case BACK:
      case SWITCH:
      case CAPSLOCK:
        handleControlKey((ControlKey) key);
        break;
      case DELETE:
        handleDelete();
        break;
      case DONE:
        hide();
        if (keyboardCallback != null) {
          keyboardCallback.onDone();
        }
        break;
      case CLEAR:
        if (keyboardCallback != null) {
          clearInput();
          keyboardCallback.onClear();
          announceText(getMessage(4));
        }
        break;
      default:
        break;
    }
  }

  /**
   * True when called on the main looper's thread; show and hide change windows only there.
   */
  private static boolean isOnMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }


  /**
   * Called when a key is first touched: plays the click if enabled and announces the key, then,
   * unless input is disabled, shows a preview or highlights the key.
   */
  @Override
  public void onKeyPressed(BaseKey key) {
    if (settings.isSoundEnabled()) {
      playClickSound();
    }
    if (currentPanel != null) {
      postAccessibilityText(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, getKeyText(key));
    }
    if (currentPanel == null || !settings.isInputEnabled()) {
      return;
    }
    KeyView model = currentPanel.getCurrentModel();
    if (shouldShowPreview(key)) {
      showKeyPreview((CharKey) key);
    } else {
      model.updateKey(key, true);
      currentPanel.invalidateView();
    }
  }


  /**
   * Called when the touch slides onto another key, and reports for the same key are ignored. The
   * old key's preview or highlight is cleared before the new one is shown.
   */
  @Override
  public void onKeyChanged(BaseKey oldKey, BaseKey newKey) {
    if (currentPanel != null && newKey != oldKey) {
      postAccessibilityText(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT, getKeyText(oldKey));
      postAccessibilityText(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, getKeyText(newKey));
    }
    if (currentPanel == null || newKey == oldKey || !settings.isInputEnabled()) {
      return;
    }
    KeyView model = currentPanel.getCurrentModel();
    hidePreview(oldKey);
    if (shouldShowPreview(newKey)) {
      showKeyPreview((CharKey) newKey);
    } else {
      model.updateKey(oldKey, false);
      model.updateKey(newKey, true);
      currentPanel.invalidateView();
    }
  }

  /**
   * Clears the key's preview or highlight and then always runs its action, even when input is
   * disabled, because handleKeyAction sits outside the isInputEnabled check.
   */
  @Override
  public void onKeyReleased(BaseKey key) {
    //无障碍提示
    if (currentPanel != null) {
      postAccessibilityText(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT, getKeyText(key));
    }
    if (currentPanel == null) {
      return;
    }
    KeyView model = currentPanel.getCurrentModel();
    if (settings.isInputEnabled()) {
      if (shouldShowPreview(key)) {
        hidePreview(key);
      } else {
        model.updateKey(key, false);
        currentPanel.invalidateView();
      }
    }
    handleKeyAction(key);
  }

  //按键触摸已取消
  @Override
  public void onKeyCancelled(BaseKey key) {
    // A cancelled touch clears the highlight and preview but triggers no action.
    if (currentPanel != null) {
      KeyView model = currentPanel.getCurrentModel();
      model.updateKey(key, false);
      currentPanel.invalidateView();
      hidePreview(key);
    }
  }

  /**
   * Handles delete requests reported separately by the panel and ignores any key other than
   * DELETE.
   */
  @Override
  public void onDeleteKey(BaseKey key) {
    if (key.getType() == KeyCode.DELETE) {
      if (settings.isSoundEnabled()) {
        playClickSound();
      }
      handleDelete();
    }
  }


  public KeyboardSettings getSettings() {
    return settings;
  }

  /**
   * Delegates to changeDisplayMode, which ignores an unchanged mode.
   */
  public void setDisplayMode(DisplayMode dm) {
    changeDisplayMode(dm);
    settings.setDisplayMode(dm);
  }

  /**
   * The bar takes effect at once; passing null drops the bar when refreshContainer clears the
   * container.
   */
  public void setTopBar(KeyboardTopBarView topBar) {
    this.topBar = topBar;
    refreshContainer();
  }


  /**
   * Delegates to applyKeyboardType, which ignores an unchanged type.
   */
  public void setKeyboardType(SIPKeyboardType keyboardType) {
    applyKeyboardType(keyboardType);
    settings.setKeyboardType(keyboardType);
  }

  /**
   * A null text restores a plain space label on every SPACE key. Otherwise the key text is
   * cleared, and the stored text and the label drawable for the current display mode are updated.
   */
  public void setSpaceText(String text) {
    for (KeyView[] keyRow : keyRows) {
      if (keyRow == null) {
        continue;
      }
      for (KeyView key : keyRow) {
        if (key == null) {
          continue;
        }
        if (text == null) {
          key.setText(KeyCode.SPACE, 0, " ", null, null, 0, null);
        } else {
          key.setText(KeyCode.SPACE, 0, null, null, null, 0, null);
          settings.setSpaceText(text);
          KeyDrawables.updateLabel(text, settings.getDisplayMode());
        }
      }
    }
    currentPanel.invalidateView();
  }

  /**
   * Nothing happens unless both coordinates are given. Each type moves its key's label on all rows
   * and records the position; the letter switch maps to BACK keys. For SIP_OPERATION_KEY_ALL the
   * pair is applied as every key's size.
   */
  public void setOperationKeyPosition(SIPOperationKeyType type, Integer x, Integer y) {
    if (x == null || y == null) {
      return;
    }
    switch (type) {
      case SIP_OPERATION_KEY_DELETE://设置删除键
        updateKeyTypeLabel(KeyCode.DELETE, x, y);
        settings.setDeleteKeyPosition(new int[]{x, y});
        break;
      case SIP_OPERATION_KEY_DONE://设置确定键
        updateKeyTypeLabel(KeyCode.DONE, x, y);
        settings.setDoneKeyPosition(new int[]{x, y});
        break;
      case SIP_OPERATION_KEY_SWITCH_LETTER://设置字母键
        updateKeyTypeLabel(KeyCode.BACK, x, y);
        settings.setLetterKeyPosition(new int[]{x, y});
        break;
      case SIP_OPERATION_KEY_SWITCH_SYMBOL://设置符号键
        applyOperationKeyPosition(type, x, y);
        settings.setSymbolKeyPosition(new int[]{x, y});
        break;
      case SIP_OPERATION_KEY_SWITCH_UPPER://设置大写键
        updateKeyTypeLabel(KeyCode.CAPSLOCK, x, y);
        settings.setUpperKeyPosition(new int[]{x, y});
        break;
      case SIP_OPERATION_KEY_ALL://设置全部按键
        updateAllKeySizes(x, y);
        settings.setUpperKeyPosition(new int[]{x, y});
        settings.setLetterKeyPosition(new int[]{x, y});
        settings.setSymbolKeyPosition(new int[]{x, y});
        settings.setDeleteKeyPosition(new int[]{x, y});
        settings.setDoneKeyPosition(new int[]{x, y});
        break;
    }
    currentPanel.invalidateView();
  }

  /**
   * Resets to the first panel built from the default display mode. It then shows the window
   * directly on the main thread or through the handler otherwise.
   */
  public void show() {
    initPanels(settings.getDefaultDisplayMode());
    if (panels != null && panels.size() > 0) {
      currentPanel = panels.get(0);
      currentPanel.resetModel();
      refreshContainer();
    }
    if (isOnMainThread()) {
      setKeyboardShown(true);
    } else {
      eventHandler.sendEmptyMessage(BackgroundHandler.SHOW);
    }

  }

  /**
   * Hides directly on the main thread, otherwise through the handler.
   */
  public void hide() {
    if (isOnMainThread()) {
      setKeyboardShown(false);
    } else {
      eventHandler.sendEmptyMessage(BackgroundHandler.HIDE);
    }
  }

  /**
   * Plain form of setInputTextStyled, with color 0 and no typeface.
   */
  public void setInputText(String text, Integer x, Integer y) {
    setInputTextStyled(text, x, y, 0, null);
  }

  /**
   * Empty or null text is ignored. The position is stored only when both coordinates are given,
   * but x and y, even when null, go to every key view's DONE text.
   */
  public void setDoneLabel(String text, Integer x, Integer y) {
    if (text == null || text.length() == 0) {
      return;
    }
    settings.setDoneText(text);
    if (x != null && y != null) {
      settings.setDoneTextPosition(new int[]{x, y});
    }
    for (int i = 0; i < keyRows.length; i++) {
      KeyView[] row = keyRows[i];
      if (row == null) {
        continue;
      }
      for (int j = 0; j < row.length; j++) {
        KeyView view = row[j];
        if (view != null) {
          view.setText(KeyCode.DONE, 0, text, x, y, 0, null);
        }
      }
    }
    currentPanel.invalidateView();
  }


  public void setKeyboardCallback(KeyboardCallback callback) {
    keyboardCallback = callback;
  }

  /**
   * Sets the text on the BACK keys of every row and stores it in settings, with the same
   * empty-text and position rules as setDoneLabel.
   */
  public void setInputTextStyled(String text, Integer x, Integer y, int color,
      Typeface typeface) {
    if (text == null || text.length() == 0) {
      return;
    }
    settings.setInputText(text);
    if (x != null && y != null) {
      settings.setInputTextPosition(new int[]{x, y});
    }
    for (int i = 0; i < keyRows.length; i++) {
      KeyView[] row = keyRows[i];
      if (row == null) {
        continue;
      }
      for (int j = 0; j < row.length; j++) {
        KeyView view = row[j];
        if (view != null) {
          view.setText(KeyCode.BACK, 0, text, x, y, color, typeface);
        }
      }
    }
    currentPanel.invalidateView();
  }

  /**
   * Removes both windows without firing callbacks or announcements and marks the keyboard hidden,
   * so a later show adds the window again.
   */
  public void removeViews() {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    //需要先删除现有的键盘窗口
    if (containerLayout != null && containerLayout.getParent() != null) {
      wm.removeViewImmediate(containerLayout);
    }

    if (previewContainer != null && previewContainer.getParent() != null) {
      wm.removeViewImmediate(previewContainer);
      previewContainer.removeAllViews();
      previewContainer = null;
    }
    keyboardShown = false;
  }

  /**
   * Adds navBarInset only when the keyboard height is non-zero; 600 plus a 56 inset gives 656.
   */
  public int getTotalHeight() {
    final int h = getKeyboardHeight();
    return h == 0 ? 0 : h + navBarInset;
  }

  /**
   * The current model's key height plus the top bar's designated height; 0 without a panel, even
   * when a top bar is set.
   */
  public int getKeyboardHeight() {
    int topBarHeight = topBar == null ? 0 : topBar.getDesignatedHeight();
    return currentPanel == null ? 0 :
        (int) currentPanel.getCurrentModel().getKeyHeight() + topBarHeight;
  }

  public int getPanelHeight() {
    return currentPanel == null ? 0 :
        (int) currentPanel.getCurrentModel().getKeyHeight();
  }

  public boolean isShowing() {
    return keyboardShown;
  }


  /**
   * 更新键盘配置
   */
  public void applySettings(KeyboardSettings newSettings) {
    // Mode and type are applied first because they rebuild keyRows; only then are keys changed.
    // The setters below write into the current settings object, which newSettings replaces at the
    // end.
    changeDisplayMode(newSettings.getDisplayMode());
    applyKeyboardType(newSettings.getKeyboardType());
    setDisorder(newSettings.getDisorder());
    setLetterSymbolEnabled(newSettings.isAlphaEnabled());
    final int[] posDone = newSettings.getDoneKeyPosition();
    final int[] posDelete = newSettings.getDeleteKeyPosition();
    final int[] posUpperKey = newSettings.getUpperKeyPosition();
    final int[] posLetterKey = newSettings.getLetterKeyPosition();
    final int[] posSymbolKey = newSettings.getSymbolKeyPosition();
    final int[] posSpaceKey = newSettings.getSwitchPosition();
    final int[] posSwitchKey = newSettings.getSwitchPosition();
    if (posDone != null) {
      setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_DONE, posDone[0], posDone[1]);
    }
    if (posDelete != null) {
      setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_DELETE, posDelete[0],
          posDelete[1]);
    }
    if (posUpperKey != null) {
      setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_UPPER, posUpperKey[0],
          posUpperKey[1]);
    }
    if (posLetterKey != null) {
      setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_LETTER,
          posLetterKey[0], posLetterKey[1]);
    }
    if (posSymbolKey != null) {
      setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_SYMBOL,
          posSymbolKey[0], posSymbolKey[1]);
    }
    if (posSpaceKey != null) {
      applyOperationKeyPosition(newSettings.getLetterSwitchType(), posSpaceKey[0], posSpaceKey[1]);
    }
    if (posSwitchKey != null) {
      setOperationKeyPosition(newSettings.getSwitchType(), posSwitchKey[0], posSwitchKey[1]);
    }
    // Letter and symbol enablement is applied a second time from isLetterSymbolEnabled, so this
    // value overrides the earlier isAlphaEnabled one.
    setLetterSymbolEnabled(newSettings.isLetterSymbolEnabled());
    settings = newSettings;
  }

  /**
   * 设置字母键和符号键是否可用
   *
   * @param enabled 是否可用
   */
  public void setLetterSymbolEnabled(boolean enabled) {
    // Enables or disables every key in the letter and symbol groups; digits and other groups are
    // untouched.
    for (KeyView[] keyRow : keyRows) {
      if (keyRow == null) {
        continue;
      }
      for (KeyView key : keyRow) {
        if (key == null) {
          continue;
        }
        if (key.getKeyGroup() == KeyGroup.LETTER || key.getKeyGroup() == KeyGroup.SYMBOL) {
          key.setEnabled(enabled);
        }
      }
    }
    settings.setLetterSymbolEnabled(enabled);
  }

  /**
   * Records the value and applies it to the key views at once.
   */
  public void setDisorder(DisorderType disorder) {
    settings.setDisorder(disorder);
    applyDisorder(disorder);
    currentPanel.invalidateView();
  }

  /**
   * Stores the value in the settings and then hands it to KeyboardReporter.
   */
  public void setSettingsValue(int value) {
    getSettings().setValue(value);
    KeyboardReporter.report(value);
  }

  //在主线程中处理显示/隐藏键盘的消息
  private static class BackgroundHandler extends WeakHandler<SipKeyboardController> {

    /**
     * Message codes; only these two are acted on, and other codes are ignored.
     */
    private static final int SHOW = 1, HIDE = 2;

    BackgroundHandler(SipKeyboardController owner, Looper looper) {
      super(owner, looper);
    }

    /**
     * Runs on the looper given at construction, the main looper here, so setKeyboardShown changes
     * windows on the main thread.
     */
    @Override
    protected void handleMessage(Message msg, SipKeyboardController owner) {
      switch (msg.what) {
        case SHOW:
          owner.setKeyboardShown(true);
          break;
        case HIDE:
          owner.setKeyboardShown(false);
          break;
      }
    }
  }

}
