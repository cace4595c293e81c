/*
 * Runs one of four screens, chosen by which extra the launching intent carries: an info notice, a
 * bug-report form, a points screen, or a multi-step sticker-pack questionnaire driven by a JSON
 * definition. navigateBase builds that intent, and onCreate parses the extra into fields and calls
 * showScreen, which redraws for the current step, re-registers the button listener and calls
 * itself again after each step. Each questionnaire answer is stored in preferences under
 * "step"+index, and createPack gathers them and sends them through callApi. After a successful
 * create_pack request, preprogress, progress and waitForConversion poll the preferences make_res,
 * make_now, make_all and not_res to show progress and then finish. A Tapsell Plus rewarded-video
 * ad is requested on start and, once loaded, is shown before creation or offered for points.
 */
package sollanix.ownwhatsappsticker.AppStickerActivity;

import sollanix.ownwhatsappsticker.R;
import sollanix.ownwhatsappsticker.Utils.GlobalFun;
import sollanix.ownwhatsappsticker.Utils.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves every mode, so most fields hold meaning only in one mode. The TextWatcher,
 * the spinner listener and the button listener all read and write the same step, type, pid and
 * stepid fields.
 */
public class Name_sticker extends AppCompatActivity {
    ProgressBar progressBar, waitprogress;
    /**
     * Replaced in onCreate and showScreen by the R.string.lang value, and used as the key that
     * picks the localized string out of every "name" object in the JSON.
     */
    String dil = GlobalFun.lang;
    /**
     * step counts the step definitions loaded so far, and also names the preference key the next
     * answer is saved under. stepCount is the length of the chosen section's "step" array.
     */
    int stepCount, step;
    /**
     * stepid starts as "sec", so the section pick is saved as "step0" = "secʭ<section id>". After
     * that it holds the id of the step definition on screen.
     */
    String stepid = "sec", type, pid, pname, img, time;
    TextView tvTitle, tvMessage, tvCode, Reward;
    TextInputEditText name2;
    TextInputLayout name1;
    Spinner spinner;
    Button button;
    LinearLayout lcode;
    /**
     * select is the zero-based index of the spinner pick. count, code and points come from the
     * mypoints JSON. all and now are the progress totals read from preferences.
     */
    int all = 0, now = 0, select = 0, count, code, points;
    Intent intent;
    /**
     * A non-empty bugm marks bug or info mode, and the TextWatcher and callApi branch on it. An
     * empty adId means no rewarded ad has loaded.
     */
    String progress, mcode, bugm, adId;
    Toast toast;
    ImageView tvImage;
    /**
     * list holds the sections from the stickermaker JSON. subsection holds the "data" entries of
     * the spinner step currently on screen.
     */
    JSONArray list, subsection;
    JSONObject section;
    CountDownTimer timer;
    /**
     * Set by the first createPack call, so later calls return at once.
     */
    boolean asked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These start as "" so the equals calls on them in the watcher, showScreen and createPack
        // never run on null before real values arrive.
        adId = bugm = type = img = pid = pname = "";
        // Tapsell Plus is only used above KitKat, and every later ad call repeats this same
        // version check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            TapsellPlus.initialize(Name_sticker.this, getString(R.string.tapsell), new TapsellPlusInitListener() {
                @Override
                public void onInitializeSuccess(AdNetworks adNetwork) {
                    Log.d("onInitializeSuccess", adNetwork.name());
                }

                @Override
                public void onInitializeFailed(AdNetworks adNetwork, AdNetworkError error) {
                    Log.e("onInitializeFailed", "ad network: " + adNetwork.name() + ", error: " + error.getErrorMessage());
                }
            });
        }
        setContentView(R.layout.layout_name_sticker);
        GlobalFun.lang = getString(R.string.lang);
        dil = GlobalFun.lang;
        step = 0;
        tvCode = findViewById(R.id.tvCode);
        tvCode.setVisibility(View.GONE);
        Reward = findViewById(R.id.reward);
        Reward.setVisibility(View.GONE);
        lcode = findViewById(R.id.code);
        lcode.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        waitprogress = findViewById(R.id.waitprogress);
        waitprogress.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        name1 = findViewById(R.id.name1);
        name1.setVisibility(View.GONE);
        name2 = findViewById(R.id.name2);
        // Recomputes the button's enabled state and label after every edit. It reads the text
        // through name1's edit text, and its rules depend on the mode.
        name2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = name1.getEditText().getText().toString();
                String lang = getlang();
                // Cancels the previous custom toast, so one keystroke's message does not queue
                // behind another's.
                if (toast != null) {
                    toast.cancel();
                }
                // Bug mode only needs non-empty text.
                if (!bugm.equals("")) {
                    if (text.equals("")) {
                        setEnabledb(false);
                    } else {
                        setEnabledb(true);
                    }
                } else if (GlobalFun.mypoint) {
                    if (text.equals("")) {
                        button.setText(getString(R.string.share_button));
                        setEnabledb(true);
                    } else {
                        if (!text.matches("\\d+(?:\\.\\d+)?")) {
                            setEnabledb(false);
                        } else {
                            setEnabledb(true);
                        }
                        button.setText(getString(R.string.button_ok));
                    }
                } else if (text.equals("")) {
                    setEnabledb(false);
                // the entered text must be written in the script of the chosen language
                } else if ((lang.contains("fa") || lang.contains("az")) && !textContainsArabic(text) && textContainsEnglish(text)) {
                    setEnabledb(false);
                    toast(getString(R.string.notmatch));
                } else if ((lang.contains("en") || lang.contains("tr")) && !textContainsEnglish(text) && textContainsArabic(text)) {
                    setEnabledb(false);
                    toast(getString(R.string.notmatch));
                } else {
                    // Rejects a value equal to the first earlier text answer. If a text step
                    // earlier held "Ali", typing "Ali" again disables the button.
                    if (getPrevText().equals(text)) {
                        setEnabledb(false);
                        toast(getString(R.string.samename));
                    } else {
                        setEnabledb(true);
                    }
                }
            }
        });
        spinner = findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);
        tvImage = findViewById(R.id.tvImage);
        tvImage.setVisibility(View.GONE);
        button = findViewById(R.id.button);
        button.setText(getString(R.string.next));
        tvTitle.setText(getString(R.string.name_sticker_maker));
        tvMessage.setText(getString(R.string.make_sticker_txt));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (GlobalFun.mypoint) {
                // Points mode uses the tapsell_rew zone and shows the Reward link once an ad
                // loads. Other modes use tapsell_on. adId stays "" until an ad loads.
                TapsellPlus.requestRewardedVideoAd(Name_sticker.this, getString(R.string.tapsell_rew), new AdRequestCallback() {

                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        Reward.setVisibility(View.VISIBLE);
                        adId = tapsellPlusAdModel.getResponseId();
                    }

                    @Override
                    public void error(String s) {
                    }
                });
            } else {
                TapsellPlus.requestRewardedVideoAd(Name_sticker.this, getString(R.string.tapsell_on), new AdRequestCallback() {

                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        adId = tapsellPlusAdModel.getResponseId();
                    }

                    @Override
                    public void error(String s) {
                    }
                });
            }
        }
        // Whichever branch runs, showScreen is called afterwards. A JSON parse failure only shows
        // the error toast.
        try {
            intent = getIntent();
            // navigateBase puts GlobalFun.id into the bug and info extras, and the same value is
            // copied into bugm here.
            if (intent.hasExtra("bug") || intent.hasExtra("info")) {
                setEnabledb(false);
                bugm = GlobalFun.id;
            } else if (GlobalFun.mypoint) {
                // The mypoints payload must carry the keys points, code, count, mcode and time.
                // getInt and getString throw JSONException if any key is missing.
                JSONObject mypoints = new JSONObject(intent.getStringExtra("mypoints"));
                points = mypoints.getInt("points");
                code = mypoints.getInt("code");
                count = mypoints.getInt("count");
                mcode = mypoints.getString("mcode");
                time = mypoints.getString("time");
            } else {
                // Each entry of "list" is a section object with "id", a "name" object keyed by
                // language, and a "step" array of definitions.
                JSONObject stickermaker = new JSONObject(intent.getStringExtra("stickermaker"));
                list = stickermaker.getJSONArray("list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toast(getString(R.string.Err));
        }
        showScreen();
    }

    /**
     * "info" and "bug" are literal commands. Any other msg is a JSON payload, and
     * GlobalFun.mypoint decides which extra it goes under. onCreate checks the same flag, so the
     * flag must not change before the activity starts.
     */
    public static Intent navigateBase(Context context, String msg) {
        Intent intent = new Intent(context, Name_sticker.class);
        if (msg.equals("info")) {
            intent.putExtra("info", GlobalFun.id);
        } else if (msg.equals("bug")) {
            intent.putExtra("bug", GlobalFun.id);
        } else if (GlobalFun.mypoint) {
            intent.putExtra("mypoints", msg);
        } else {
            intent.putExtra("stickermaker", msg);
        }
        return intent;
    }

    /**
     * Extras are tested in a fixed order: info, bug, stickermaker, mypoints. Every call installs a
     * new button listener that replaces the previous one.
     */
    private void showScreen() {
        dil = getString(R.string.lang);
        if (intent.hasExtra("info")) {
            tvTitle.setText(getString(R.string.adding_problem));
            button.setText(getString(R.string.button_ok));
            setEnabledb(true);
            tvMessage.setText(getString(R.string.promlemexplain));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (intent.hasExtra("bug")) {
            tvTitle.setText(getString(R.string.report_err));
            button.setText(getString(R.string.button_ok));
            tvMessage.setText(getString(R.string.bugditail));
            name1.setVisibility(View.VISIBLE);
            name1.setHint(getString(R.string.shortdisc));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = name1.getEditText().getText().toString();
                    if (text.equals("")) {
                        setEnabledb(false);
                    } else {
                        setEnabledb(false);
                        // Sends the description, bugm and the SDK level as one string joined with
                        // "ʭ". The activity finishes whether or not the text was empty.
                        callApi("bug", text + "ʭ" + bugm + "ʭ" + Build.VERSION.SDK_INT);
                    }
                    finish();
                }
            });
        } else if (intent.hasExtra("stickermaker")) {
            try {
                // Step 0 lists the sections, and a later spinner step lists its "data" entries.
                // The leading "select" placeholder shifts every index by one, so a pick at
                // position 3 gives select 2.
                if (step == 0 || type.equals("spinner")) {
                    name1.setVisibility(View.GONE);
                    List<String> spin = new ArrayList<>();
                    spin.add(getString(R.string.select));
                    if (step == 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject sec = (JSONObject) list.get(i);
                            // pname is overwritten on each pass, so after the loop it holds the
                            // last section's name.
                            pname = sec.getJSONObject("name").getString(dil);
                            spin.add(pname);
                        }
                    } else {
                        for (int i = 0; i < subsection.length(); i++) {
                            JSONObject subs = (JSONObject) subsection.get(i);
                            pname = subs.getString(dil);
                            spin.add(pname);
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(Name_sticker.this, R.layout.spinner_item, spin);
                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    spinner.setVisibility(View.VISIBLE);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // Position 0 is the placeholder, and choosing it disables the button
                            // until a real entry is picked.
                            if (position == 0) {
                                setEnabledb(false);
                            } else {
                                setEnabledb(true);
                                select = position - 1;
                                // Only the section pick sets stepCount, pid and the title. Later
                                // spinner picks replace pid alone.
                                if (step == 0) {
                                    try {
                                        section = (JSONObject) list.get(select);
                                        stepCount = section.getJSONArray("step").length();
                                        pid = section.getString("id");
                                        tvTitle.setText(section.getJSONObject("name").getString(dil));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        toast(getString(R.string.Err));
                                    }
                                } else {
                                    try {
                                        JSONObject subs = (JSONObject) subsection.get(select);
                                        pid = subs.getString("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        toast(getString(R.string.Err));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } else if (type.equals("text")) {
                    // Clearing the field fires afterTextChanged, which disables the button because
                    // the text is empty, so a text step can't be passed blank.
                    name1.getEditText().setText("");
                    spinner.setVisibility(View.GONE);
                    name1.setVisibility(View.VISIBLE);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type.equals("text")) {
                            // For text steps the typed text becomes pid. For spinner steps pid was
                            // already set by the spinner listener.
                            pid = name1.getEditText().getText().toString();
                        }
                        // After definition k is loaded, step is k+1, so the answer to definition k
                        // lands in "step"+(k+1) with that definition's id. Keys "step0" through
                        // "step"+stepCount are filled in order.
                        Utils.setPref(Name_sticker.this, "step" + step, stepid + "ʭ" + pid);
                        // This click loads the last definition, so the next click will create. The
                        // label is changed now, and later showScreen calls for this mode never
                        // reset it.
                        if (step == stepCount - 1) {
                            button.setText(getString(R.string.create));
                        }
                        // While step < stepCount, this loads definition number step (0-based),
                        // increments step and redraws. Once step == stepCount, every answer is
                        // saved and creation starts. With stepCount=2: clicks at steps 0 and 1 load
                        // definitions 0 and 1, and the click at step 2 creates.
                        if (step < stepCount) {
                            try {
                                // Each definition is read for "type", "id", "name", "image" and,
                                // for spinners, "data". A missing key stops the reads at that
                                // point, but step still advances.
                                type = section.getJSONArray("step").getJSONObject(step).getString("type");
                                stepid = section.getJSONArray("step").getJSONObject(step).getString("id");
                                if (type.equals("spinner")) {
                                    subsection = section.getJSONArray("step").getJSONObject(step).getJSONArray("data");
                                }
                                if (type.equals("text")) {
                                    name1.setHint(section.getJSONArray("step").getJSONObject(step).getJSONObject("name").getString(dil));
                                }
                                tvMessage.setText(section.getJSONArray("step").getJSONObject(step).getJSONObject("name").getString(dil));
                                tvTitle.setText(section.getJSONObject("name").getString(dil));
                                img = section.getJSONArray("step").getJSONObject(step).getString("image");
                                // An "image" value of "none" hides the picture. Any other value is
                                // loaded as a rounded image from that URL.
                                if (!img.equals("none")) {
                                    Utils.displayRoundImageFromUrl(getApplicationContext(), Uri.parse(img).toString(), tvImage);
                                    tvImage.setVisibility(View.VISIBLE);
                                } else {
                                    tvImage.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            step++;
                            showScreen();
                        } else {
                            // Without a loaded ad, creation starts at once. With one, creation
                            // proceeds whether the ad errors, closes or rewards, and createPack
                            // sends it only once although a watched ad rewards and then closes.
                            if (!adId.equals("") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                TapsellPlus.showRewardedVideoAd(Name_sticker.this, adId, new AdShowListener() {
                                    @Override
                                    public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                                        super.onOpened(tapsellPlusAdModel);
                                    }

                                    @Override
                                    public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                        super.onError(tapsellPlusErrorModel);
                                        createPack();
                                    }

                                    @Override
                                    public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
                                        super.onClosed(tapsellPlusAdModel);
                                        createPack();
                                    }

                                    @Override
                                    public void onRewarded(TapsellPlusAdModel tapsellPlusAdModel) {
                                        super.onRewarded(tapsellPlusAdModel);
                                        createPack();
                                    }

                                });
                            } else {
                                createPack();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                toast(getString(R.string.Err));
            }
        } else if (intent.hasExtra("mypoints")) {
            // The title shows the points balance and the count figure from the payload. The code
            // the user can share appears below in tvCode.
            tvTitle.setText(getString(R.string.uhave) + " (" + points + ") " + getString(R.string.point) + "." + "\n" + getString(R.string.can) + " (" + count + ") " + getString(R.string.gene));
            button.setText(getString(R.string.share_button));
            lcode.setVisibility(View.VISIBLE);
            tvCode.setVisibility(View.VISIBLE);
            // The ad may already have loaded by this point, so the Reward link is shown here too.
            // The request callback in onCreate only shows it when the ad arrives after this runs.
            if (!adId.equals("")) {
                Reward.setVisibility(View.VISIBLE);
            }
            tvCode.setText(getString(R.string.yourcode) + ": " + code);
            tvMessage.setText(getString(R.string.share_to));
            // The code-entry field appears only when mcode is "false". Otherwise the field stays
            // hidden and empty, so the button always shares.
            if (mcode.equals("false")) {
                name1.setVisibility(View.VISIBLE);
                name1.setHint(getString(R.string.entercode));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = name1.getEditText().getText().toString();
                    // Empty input shares the user's own code. Non-empty input is sent as a
                    // "setpoint" request, with the button disabled until callApi re-enables it on
                    // a failed result.
                    if (text.equals("")) {
                        setEnabledb(true);
                        shareAppcode(Name_sticker.this, code);
                    } else {
                        setEnabledb(false);
                        callApi("setpoint", text);
                    }
                }
            });
            tvCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the numeric code to the clipboard as plain text, labelled with the
                    // entercode string.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.entercode), String.valueOf(code));
                    clipboard.setPrimaryClip(clip);
                    toast(getString(R.string.Copied) + ": " + code);
                }
            });
            Reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!adId.equals("") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        TapsellPlus.showRewardedVideoAd(Name_sticker.this, adId, new AdShowListener() {
                            @Override
                            public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                                super.onOpened(tapsellPlusAdModel);
                            }

                            @Override
                            public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                super.onError(tapsellPlusErrorModel);
                                toast(getString(R.string.Err));
                            }

                            @Override
                            public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
                                super.onClosed(tapsellPlusAdModel);
                            }

                            @Override
                            public void onRewarded(TapsellPlusAdModel tapsellPlusAdModel) {
                                super.onRewarded(tapsellPlusAdModel);
                                // Only onRewarded sends the "Reward" request with the user's code.
                                // Closing the ad early sends nothing.
                                callApi("Reward", code + "");
                            }

                        });
                    } else {
                        toast(getString(R.string.Err));
                    }
                }
            });
        } else {
            // An intent with none of the known extras closes the activity with the error toast.
            finish();
            toast(getString(R.string.Err));
        }
    }

    public void shareAppcode(Context context, int code) {
        // The shared text is share_txt1, then the code, then share_txt2, then the Play Store link
        // built from this app's package name.
        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_txt1) + code + context.getString(R.string.share_txt2) + url);
        context.startActivity(Intent.createChooser(i, context.getString(R.string.share_button)));
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from running on a destroyed activity.
        super.onDestroy();
        destroyAd();
        if (timer != null) {
            timer.cancel();
        }
        GlobalFun.teleglink = false;
    }

    /**
     * Destroys the banner for the same zone that onCreate used for its ad request, chosen by the
     * same GlobalFun.mypoint flag.
     */
    private void destroyAd() {
        if (GlobalFun.mypoint) {
            TapsellPlus.destroyStandardBanner(Name_sticker.this, getString(R.string.tapsell_rew), findViewById(R.id.standardBanner));
        } else {
            TapsellPlus.destroyStandardBanner(Name_sticker.this, getString(R.string.tapsell_on), findViewById(R.id.standardBanner));
        }
    }

    /**
     * Spaces are removed, then the method returns true as soon as one character is in the Unicode
     * Arabic block. For example, "abc س" gives true, and "" gives false.
     */
    public static boolean textContainsArabic(String text) {
        text = text.replace(" ", "");
        for (char ch : text.toCharArray()) {
            if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.ARABIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any non-space character is in Basic Latin, Latin-1 Supplement, Latin
     * Extended-A or General Punctuation. Basic Latin includes digits, so "123" counts, and mixed
     * text such as "علی2" makes both checks true.
     */
    public static boolean textContainsEnglish(String text) {
        text = text.replace(" ", "");
        ArrayList<Character.UnicodeBlock> blocks = new ArrayList<>();
        blocks.add(Character.UnicodeBlock.BASIC_LATIN);
        blocks.add(Character.UnicodeBlock.LATIN_1_SUPPLEMENT);
        blocks.add(Character.UnicodeBlock.LATIN_EXTENDED_A);
        blocks.add(Character.UnicodeBlock.GENERAL_PUNCTUATION);
        for (char ch : text.toCharArray()) {
            if (blocks.contains(Character.UnicodeBlock.of(ch))) {
                return true;
            }
        }
        return false;
    }

    // returns the value entered in the first earlier text step, or "" if there is none
    public String getPrevText() {
        String prev = "";
        maina:
        for (int i = 1; i < step; i++) {
            try {
                String steptype = section.getJSONArray("step").getJSONObject(i - 1).getString("type");
                String prevstepid = section.getJSONArray("step").getJSONObject(i - 1).getString("id");
                String pref = Utils.getPref(Name_sticker.this, "step" + i, "");
                if (steptype.equals("text")) {
                    // Strips the "id" prefix. With step=3 and definition 0 a text step with id
                    // "nm", "step1" = "nmʭAli" gives "Ali".
                    prev = pref.replace(prevstepid + "ʭ", "");
                    break maina;
                }
            } catch (JSONException e) {
                // A JSON error ends the search, and prev stays "" unless an earlier text step was
                // already found.
                e.printStackTrace();
                break maina;
            }
        }
        return prev;
    }

    /**
     * Returns the whole stored string of the first answer among "step0".."step"+(step-1) that
     * contains "lang", id prefix included, or "" if none. With "" no script check in
     * afterTextChanged matches. "step"+step is not read: it is saved only when the step shown is
     * answered, so until then it holds an earlier run's answer.
     */
    public String getlang() {
        String lang = "";
        maina:
        for (int i = 0; i < step; i++) {
            String pref = Utils.getPref(Name_sticker.this, "step" + i, "");
            if (pref.contains("lang")) {
                lang = pref;
                break maina;
            }
        }
        return lang;
    }

    /**
     * mode and id are placed in GlobalFun.mode and GlobalFun.id before the task starts, and the
     * execute argument is "". Without a connection, the activity shows a toast and finishes in
     * every mode.
     */
    public void callApi(String mode, String id) {
        if (GlobalFun.isInternetConnected(getApplicationContext())) {
            GlobalFun.id = id;
            GlobalFun.mode = mode;
            new Utils.MyAsyncTask(new Utils.AsyncResponse() {
                @Override
                public void processFinish(String result) {
                    // The response must be JSON with a boolean "result" and a "message". An empty
                    // or unparsable result closes the activity with the error toast.
                    if (!result.equals("")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // On success, points mode closes the activity, bug mode only shows the
                            // message, and create_pack moves on to preprogress.
                            if (json.getBoolean("result")) {
                                if (GlobalFun.mypoint) {
                                    finish();
                                    toast(json.getString("message"));
                                } else if (!bugm.equals("")) {
                                    toast(json.getString("message"));
                                } else {
                                    preprogress();
                                }
                            } else {
                                // On a failed result in points mode, the button is re-enabled so
                                // another code can be tried.
                                if (GlobalFun.mypoint) {
                                    setEnabledb(true);
                                }
                                toast(json.getString("message"));
                            }
                        } catch (JSONException err) {
                            toast(getString(R.string.Err));
                            err.printStackTrace();
                            finish();
                        }
                    } else {
                        toast(getString(R.string.Err));
                        finish();
                    }
                }
            }).execute("");
        } else {
            toast(getString(R.string.labal_no_internet_connection));
            finish();
        }
    }

    /**
     * not_res is reset to "false" first, so an old "true" can't end the wait at once. During the
     * 20-second countdown, each one-second tick checks it and updates the button label with the
     * seconds left.
     */
    public void waitForConversion() {
        waitprogress.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvMessage.setText(getString(R.string.created) + "\n" + getString(R.string.convert_rep));
        Utils.setPref(Name_sticker.this, "not_res", "false");
        timer = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (Utils.getPref(Name_sticker.this, "not_res", "").equals("true")) {
                    Utils.setPref(Name_sticker.this, "not_res", "false");
                    finish();
                }
                button.setText(getString(R.string.wait) + " (" + millisUntilFinished / 1000 + ")");
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    public void progress() {
        // make_res "true" means a counted build: make_all and make_now are the total and done
        // counts. "var" leads to a short 3-second wait, and any other value ends with an error.
        if (Utils.getPref(Name_sticker.this, "make_res", "").equals("true")) {
            all = Integer.valueOf(Utils.getPref(Name_sticker.this, "make_all", ""));
            now = Integer.valueOf(Utils.getPref(Name_sticker.this, "make_now", ""));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(all);
            progressBar.setProgress(now);
            // The Handler is created on the calling thread, which is the UI thread reached from
            // the preprogress timer. The background thread posts every view update through it.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls make_now every 500 ms. The percentage is now*100/all, so now=3 and
                    // all=12 gives "25".
                    while (now <= all) {
                        now = Integer.valueOf(Utils.getPref(Name_sticker.this, "make_now", ""));
                        progress = String.valueOf(now * 100 / all);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // make_res turning "false" mid-build closes the activity and
                                // pushes now past all, so the loop stops.
                                if (Utils.getPref(Name_sticker.this, "make_res", "").equals("false")) {
                                    finish();
                                    now = all + 1;
                                }
                                // Bumping now past all makes sure waitForConversion runs only once.
                                if (now == all) {
                                    now++;
                                    waitForConversion();
                                } else {
                                    progressBar.setProgress(now);
                                    tvMessage.setText(getString(R.string.creating) + " " + progress + "%");
                                }
                            }
                        });
                        // The break comes after the post, so the final now == all update still
                        // runs on the UI thread.
                        if (now >= all) {
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Toast.makeText(Name_sticker.this, getString(R.string.Err), Toast.LENGTH_SHORT).show();
                            finish();
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else if (Utils.getPref(Name_sticker.this, "make_res", "").equals("var")) {
            waitprogress.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tvMessage.setText(getString(R.string.created) + "\n" + getString(R.string.convert_rep));
            Utils.setPref(Name_sticker.this, "not_res", "false");
            // Same handling as waitForConversion, but the countdown lasts 3 seconds.
            timer = new CountDownTimer(3000, 1000) {

                public void onTick(long millisUntilFinished) {
                    if (Utils.getPref(Name_sticker.this, "not_res", "").equals("true")) {
                        Utils.setPref(Name_sticker.this, "not_res", "false");
                        finish();
                    }
                    button.setText(getString(R.string.wait) + " (" + millisUntilFinished / 1000 + ")");
                }

                public void onFinish() {
                    finish();
                }
            }.start();
        } else {
            toast(getString(R.string.Err));
            finish();
        }
    }

    /**
     * Waits up to 10 seconds, checking each second for make_res "true" or "var". On timeout it
     * calls progress anyway, and because createPack set make_res to "false", that path shows the
     * error and finishes.
     */
    public void preprogress() {
        timer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {

                if (Utils.getPref(Name_sticker.this, "make_res", "").equals("true") || Utils.getPref(Name_sticker.this, "make_res", "").equals("var")) {
                    waitprogress.setVisibility(View.GONE);
                    // Cancelling stops further ticks, so progress is entered only once from here.
                    timer.cancel();
                    progress();
                } else {
                    tvMessage.setText(getString(R.string.creating) + " (" + millisUntilFinished / 1000 + ")");
                }
            }

            public void onFinish() {
                waitprogress.setVisibility(View.GONE);
                progress();
            }
        }.start();
    }

    /**
     * Builds a centered toast from the custom toast layout. It is stored in the field so the
     * TextWatcher can cancel it on the next edit.
     */
    public void toast(String t) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, null);
        TextView text = layout.findViewById(R.id.text);
        text.setText(t);
        toast = new Toast(getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The button's colour follows its enabled state: primary colour when enabled, the grayicon
     * colour when disabled.
     */
    public void setEnabledb(boolean state) {
        if (state) {
            button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            button.setBackgroundColor(getResources().getColor(R.color.grayicon));
        }
        button.setEnabled(state);
    }

    private void createPack() {
        if (asked) {
            return;
        }
        asked = true;
        // Keeps touches outside the window from closing the activity while the pack is being
        // created.
        setFinishOnTouchOutside(false);
        waitprogress.setVisibility(View.VISIBLE);
        tvImage.setVisibility(View.GONE);
        name1.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        List<String> answers = new ArrayList<>();
        // Collects stepCount+1 saved answers, "step0" to "step"+stepCount: the section pick plus
        // one answer per step definition.
        for (int k = 0; k <= stepCount; k++) {
            answers.add(Utils.getPref(Name_sticker.this, "step" + k, ""));
        }
        // The language goes last as "dilʭ"+dil. List.toString then produces a bracketed,
        // comma-separated string such as "[secʭ5, nmʭAli, dilʭen]".
        answers.add("dilʭ" + dil);
        // Set to "false" before the request, so preprogress waits until the build writes "true" or
        // "var".
        Utils.setPref(Name_sticker.this, "make_res", "false");
        tvMessage.setText(R.string.creating);
        button.setVisibility(View.GONE);
        callApi("create_pack", answers.toString());
    }
}
