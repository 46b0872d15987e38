/*
 * Inflates the main screen, caches three page tabs and fifteen grid entries in parallel arrays
 * indexed by position, and reports taps to a MainListener. Selecting an entry highlights one
 * layout and, for some indices, restarts a looping rotation shake on its icon through shakeHandler
 * and the shared shaking flag. refreshEntries reads SystemState to relabel or hide the third page
 * and to enable entries, while relayoutEntries rebuilds the grid from entryVisible in two columns.
 * onCreateView, which runs bindViews, must happen before any public method that touches views,
 * because until then every view array and reference is null.
 */
package app.ui.general;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bt.command.SystemState;
import app.log.Logger;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.service.BTService;

/**
 * ============================================================
 * [ MAIN FRAGMENT ]
 * ============================================================
 *
 * Purpose:
 * ------------------------------------------------------------
 * 메인 Fragment의 UI 처리를 담당
 *
 * Responsibilities:
 * ------------------------------------------------------------
 * - Layout reference binding
 * - Grid Entry UI rendering
 * - Animation (Shake effect)
 * - UI enable/disable control
 * - Dynamic layout update
 *
 * ============================================================
 * [ UI STRUCTURE ]
 * ============================================================
 *
 * Page Tab:
 * ------------------------------------------------------------
 * - EQ Page
 * - RGB Page
 * - Setting Page
 *
 * Entry Grid:
 * ------------------------------------------------------------
 * - GridLayout based entry UI
 * - Each entry = LinearLayout (icon + label)
 *
 * ============================================================
 * [ DESIGN ]
 * ============================================================
 *
 * Layout-based Navigation:
 * ------------------------------------------------------------
 * - TabHost 사용 ❌
 * - Layout 직접 접근 기반
 *
 * Animation:
 * ------------------------------------------------------------
 * - 선택된 entry만 shake
 * - 종료 시 AnimatorSet 재시작으로 반복
 *
 * Dynamic Layout:
 * ------------------------------------------------------------
 * - GridLayout 재구성 (hide/show entry)
 *
 * ============================================================
 */
public class MainFragment extends Fragment
{
    // ============================================================
    // [ CONSTANT ]
    // ============================================================

    private static final int NUM_OF_PAGE = 3;
    /**
     * Must equal the length of each entry id array; the array position is the entry id used by
     * selectEntry, setEntryVisible, isEntryEnabled and onEntrySelected.
     */
    private static final int NUM_OF_ENTRY = 15;

    /**
     * Page arrays are matched by position 0 to 2; the click handler turns that position into the
     * code sent to onPageSelected.
     */
    private static final int pageLayoutIds[] = {
            R.id.layout_page_eq, R.id.layout_page_rgb, R.id.layout_page_setting
    };

    private static final int pageIconIds[] = {
            R.id.iv_page_eq, R.id.iv_page_rgb, R.id.iv_page_setting
    };

    private static final int pageLabelIds[] = {
            R.id.tv_page_eq, R.id.tv_page_rgb, R.id.tv_page_setting
    };

    /**
     * The order here fixes each entry's id, for example 0 radio, 2 usb, 7 rgb, 12 opt, 14 high;
     * the switches in selectEntry and isEntryEnabled depend on these positions.
     */
    private static final int entryLayoutIds[] = {
            R.id.layout_main_entry_radio, R.id.layout_main_entry_bt,
            R.id.layout_main_entry_usb, R.id.layout_main_entry_sd,
            R.id.layout_main_entry_aux, R.id.layout_main_entry_disc,
            R.id.layout_main_entry_dab, R.id.layout_main_entry_rgb,
            R.id.layout_main_entry_nav, R.id.layout_main_entry_swi,
            R.id.layout_main_entry_audio, R.id.layout_main_entry_setting,
            R.id.layout_main_entry_opt, R.id.layout_main_entry_cox,
            R.id.layout_main_entry_high
    };

    private static final int entryIconIds[] = {
            R.id.iv_main_entry_radio, R.id.iv_main_entry_bt,
            R.id.iv_main_entry_usb, R.id.iv_main_entry_sd,
            R.id.iv_main_entry_aux, R.id.iv_main_entry_disc,
            R.id.iv_main_entry_dab, R.id.iv_main_entry_rgb,
            R.id.iv_main_entry_nav, R.id.iv_main_entry_swi,
            R.id.iv_main_entry_audio, R.id.iv_main_entry_setting,
            R.id.iv_main_entry_opt, R.id.iv_main_entry_cox,
            R.id.iv_main_entry_high
    };

    private static final int entryLabelIds[] = {
            R.id.tv_main_entry_radio, R.id.tv_main_entry_bt,
            R.id.tv_main_entry_usb, R.id.tv_main_entry_sd,
            R.id.tv_main_entry_aux, R.id.tv_main_entry_disc,
            R.id.tv_main_entry_dab, R.id.tv_main_entry_rgb,
            R.id.tv_main_entry_nav, R.id.tv_main_entry_swi,
            R.id.tv_main_entry_audio, R.id.tv_main_entry_setting,
            R.id.tv_main_entry_opt, R.id.tv_main_entry_cox,
            R.id.tv_main_entry_high
    };

    // ============================================================
    // [ STATE ]
    // ============================================================

    private boolean shaking = false;
    /**
     * A Handler built with no Looper argument uses the Looper of the thread constructing the
     * fragment, so delayed shake starts run on that thread.
     */
    private final Handler shakeHandler = new Handler();
    /**
     * -1 matches no entry, so the first selectEntry call with any valid index always proceeds.
     */
    private int selectedEntry = -1;

    // ============================================================
    // [ UI REFERENCE ]
    // ============================================================

    private LinearLayout pageLayouts[];
    private ImageView pageIcons[];
    private TextView pageLabels[];

    private GridLayout gridLayout;
    private LinearLayout tabLayout;

    private LinearLayout entryLayouts[];
    private ImageView entryIcons[];
    private TextView entryLabels[];

    /**
     * Set to true for all entries in bindViews and changed only by setEntryVisible; only
     * relayoutEntries reads it.
     */
    private boolean entryVisible[];

    // ============================================================
    // [ LISTENER ]
    // ============================================================

    private MainListener listener;

    // ============================================================
    // [ LAYOUT INIT ]
    // ============================================================

    private void bindViews(View v)
    {
        // Every id must exist in the inflated layout, or findViewById returns null and the
        // following setOnClickListener call throws.
        pageLayouts = new LinearLayout[NUM_OF_PAGE];
        pageIcons = new ImageView[NUM_OF_PAGE];
        pageLabels = new TextView[NUM_OF_PAGE];

        for(int i = 0; i < NUM_OF_PAGE; i++)
        {
            pageLayouts[i] = v.findViewById(pageLayoutIds[i]);
            // Page taps are recognised on the layout or the icon; the label gets no listener of
            // its own.
            pageLayouts[i].setOnClickListener(clickListener);

            pageIcons[i] = v.findViewById(pageIconIds[i]);
            pageIcons[i].setOnClickListener(clickListener);

            pageLabels[i] = v.findViewById(pageLabelIds[i]);
        }

        gridLayout = v.findViewById(R.id.layout_main_grid);

        tabLayout = v.findViewById(R.id.layout_tab);

        entryLayouts = new LinearLayout[NUM_OF_ENTRY];
        entryIcons = new ImageView[NUM_OF_ENTRY];
        entryLabels = new TextView[NUM_OF_ENTRY];

        entryVisible = new boolean[NUM_OF_ENTRY];

        // For entries the icon and label take the clicks, not the layout, so onClick matches
        // against those two arrays.
        for(int i = 0; i < NUM_OF_ENTRY; i++)
        {
            entryLayouts[i] = v.findViewById(entryLayoutIds[i]);

            entryIcons[i] = v.findViewById(entryIconIds[i]);
            entryIcons[i].setOnClickListener(clickListener);

            entryLabels[i] = v.findViewById(entryLabelIds[i]);
            entryLabels[i].setOnClickListener(clickListener);

            entryVisible[i] = true;
        }
    }

    // ============================================================
    // [ SELECTION ]
    // ============================================================

    public void selectEntry(int entry)
    {
        // Repeating the current selection returns early, leaving highlight and any running shake
        // untouched. The index must be within 0 to 14.
        if(entry == selectedEntry) return;

        selectedEntry = entry;

        // Clearing all before setting one keeps exactly one entry layout selected.
        for(int i = 0; i < NUM_OF_ENTRY; i++)
        {
            entryLayouts[i].setSelected(false);
        }

        entryLayouts[entry].setSelected(true);

        // shake 는 radio ~ dab, opt ~ high entry 에서만 재시작
        switch(entry)
        {
            // Entries 7 to 11 are highlighted but return here before stopShake, so a shake running
            // for an earlier entry keeps looping; selecting 8 after 2 leaves icon 2 shaking.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 12:
            case 13:
            case 14:
                break;
            default:
                return;
        }

        // Only clears the flag; the current loop finishes its 800 ms pass before it notices.
        stopShake();
        Logger.log("MainFragment", "stopMainEntryShake: " + entry);
        // The 800 ms delay lets the loop started for the previous entry see shaking == false at
        // its next end, about 800 ms in (4 × 200), and stop before a new loop begins. Without it
        // two loops could rotate at once. A start still pending for an earlier entry is dropped.
        shakeHandler.removeCallbacksAndMessages(null);
        // The entry parameter is captured by the Runnable, so the start targets the entry selected
        // in this call.
        shakeHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startShake(entry);
                Logger.log("MainFragment", "startMainEntryShake: " + entry);
            }
        }, 800);
    }

    // ============================================================
    // [ VISIBLE CONTROL ]
    // ============================================================

    public void setEntryVisible(int entry, boolean visible)
    {
        entryVisible[entry] = visible;
    }

    public void setListener(MainListener listener)
    {
        this.listener = listener;
    }

    public void setGridVisible(boolean visible)
    {
        // INVISIBLE rather than GONE keeps the grid and tab bar occupying their space, and both
        // always switch together.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        gridLayout.setVisibility(visibility);
        tabLayout.setVisibility(visibility);
    }

    // ============================================================
    // [ SHAKE ANIMATION ]
    // ============================================================

    public void startShake(int entry)
    {
        // The flag is shared by every loop, and this method neither stops other loops nor checks
        // selectedEntry, so calling it directly for a second entry while one shakes leaves both
        // icons looping until stopShake.
        shaking = true;
        shakeView(entryIcons[entry], 12, 200);
    }

    public void stopShake()
    {
        shaking = false;
    }

    private void shakeView(final View view, float angle, int duration)
    {
        // Four linear 200 ms legs rotate 0 to 12, 12 to 0, 0 to -12 and -12 to 0 degrees, one 800
        // ms pass; ObjectAnimator drives the view's rotation property through setRotation.
        ValueAnimator a1 = ObjectAnimator.ofFloat(view, "rotation", 0, angle).setDuration(duration);
        a1.setInterpolator(new LinearInterpolator());

        ValueAnimator a2 = ObjectAnimator.ofFloat(view, "rotation", angle, 0).setDuration(duration);
        a2.setInterpolator(new LinearInterpolator());

        ValueAnimator a3 = ObjectAnimator.ofFloat(view, "rotation", 0, -angle).setDuration(duration);
        a3.setInterpolator(new LinearInterpolator());

        ValueAnimator a4 = ObjectAnimator.ofFloat(view, "rotation", -angle, 0).setDuration(duration);
        a4.setInterpolator(new LinearInterpolator());

        // Each before() chains the next leg after the previous one, so the legs run strictly in
        // sequence.
        final AnimatorSet set = new AnimatorSet();
        set.play(a1).before(a2);
        set.play(a2).before(a3);
        set.play(a3).before(a4);

        set.start();
        // onAnimationEnd fires once per full pass, so the flag is checked every 800 ms; because
        // the last leg returns to 0, a stopped icon rests upright.
        set.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if(shaking)
                    set.start();
                else
                    set.cancel();
            }
        });
    }

    // ============================================================
    // [ ENABLE LOGIC ]
    // ============================================================

    public void refreshEntries()
    {
        // For hardware codes 4 and 12 page 0 gets the delay_fade label and page 2 is set GONE,
        // collapsing its space, and disabled; any other code restores both. Each branch sets all
        // four properties, so repeated calls follow changes in the code.
        int hwType = SystemState.getInstance().getHwCode();

        if(hwType == 4 || hwType == 12)
        {
            pageLabels[0].setText(getResources().getString(R.string.delay_fade));
            pageLayouts[2].setVisibility(View.GONE);
            pageLayouts[2].setEnabled(false);
            pageIcons[2].setEnabled(false);
            pageLabels[2].setEnabled(false);
        }
        else
        {
            pageLabels[0].setText(getResources().getString(R.string.page_delay));
            pageLayouts[2].setVisibility(View.VISIBLE);
            pageLayouts[2].setEnabled(true);
            pageIcons[2].setEnabled(true);
            pageLabels[2].setEnabled(true);
        }

        // Entries are only enabled or disabled here; hiding them needs setEntryVisible followed by
        // relayoutEntries.
        for(int id = 0; id < NUM_OF_ENTRY; id++)
        {
            if(isEntryEnabled(id))
            {
                entryIcons[id].setEnabled(true);
                entryLabels[id].setEnabled(true);
            }
            else
            {
                entryIcons[id].setEnabled(false);
                entryLabels[id].setEnabled(false);
            }
        }
    }

    /**
     * Only entries 2, 3, 5 and 7 depend on state, for example entry 3 is enabled only while
     * inputId equals 2; the rest always return true. State is read live, so the click check uses
     * current values even if refreshEntries has not run since they changed.
     */
    private boolean isEntryEnabled(int id)
    {
        switch(id)
        {
            case 2:
                return SystemState.getInstance().bandIndex == 2;
            case 3:
                return SystemState.getInstance().inputId == 2;
            case 5:
                return SystemState.getInstance().sourceId == 2;
            case 7:
                return SystemState.getInstance().isRgbSupported();
            default:
                return true;
        }
    }

    // ============================================================
    // [ LAYOUT REBUILD ]
    // ============================================================

    public void relayoutEntries()
    {
        // Visible entries are re-added in id order and packed two per row; with entry 1 hidden,
        // entry 0 goes to row 0 column 0, entry 2 to row 0 column 1, entry 3 to row 1 column 0.
        // Weight 1f shares space evenly among rows and columns.
        gridLayout.removeAllViews();

        int index = 0;

        for(int id = 0; id < NUM_OF_ENTRY; id++)
        {
            if(!entryVisible[id]) continue;

            GridLayout.LayoutParams params =
                    new GridLayout.LayoutParams();

            params.rowSpec = GridLayout.spec(index / 2, 1f);
            params.columnSpec = GridLayout.spec(index % 2, 1f);
            gridLayout.addView(entryLayouts[id], params);
            index++;
        }
    }

    // ============================================================
    // [ LIFECYCLE ]
    // ============================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment host attaches the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroyView()
    {
        // Once cleared, taps are not delivered to a host until setListener is called again for the
        // recreated view.
        listener = null;
        super.onDestroyView();
    }

    // ============================================================
    // [ CLICK HANDLER ]
    // ============================================================

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Page positions 0, 1 and 2 are sent as codes 17, 13 and 9; this loop does not return,
            // so the entry loop still runs but matches nothing for page views.
            for(int i = 0; i < NUM_OF_PAGE; i++)
            {
                if(v == pageLayouts[i] || v == pageIcons[i])
                {
                    int index = 0;
                    switch(i)
                    {
                        case 0:
                            index = 17;
                            break;
                        case 1:
                            index = 13;
                            break;
                        case 2:
                            index = 9;
                            break;
                    }
                    // listener is cleared in onDestroyView() and may be unset, so clicks after that reach a
                    // null listener.
                    listener.onPageSelected(index);
                }
            }
            // Returns after the first match, since each icon and label belongs to exactly one
            // entry.
            for(int i = 0; i < NUM_OF_ENTRY; i++)
            {
                if(v == entryIcons[i] || v == entryLabels[i])
                {
                    // A disabled entry still takes the click but does not report it; the same
                    // check as refreshEntries keeps the display and behaviour in step.
                    if(isEntryEnabled(i))
                        listener.onEntrySelected(i);
                    return;
                }
            }
        }
    };

    /**
     * Empties the grid without touching entryVisible, so a later relayoutEntries restores the same
     * visible set.
     */
    public void clearEntries()
    {
        gridLayout.removeAllViews();
    }

    public void attachService(BTService service)
    {
    }
}
