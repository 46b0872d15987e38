/*
 * Switches a tabbed audio settings screen among modes 1, 2, 4 and 5, each tied to one of four tab
 * layouts and to a set of child fragments. A tab click or setMode stores currentMode, and
 * showCurrentTab then builds a transaction that shows that mode's child, hides the rest, refreshes
 * that mode's children and marks its tab selected. In mode 4, the hardware code read from
 * SystemState decides which crossover child is shown, and refreshTabs uses it to decide which
 * general tabs are visible. The public refresh and set methods pass values on to the children, and
 * tab changes go out through AudioSettingListener.
 */
package app.ui.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.bt.command.SystemState;

import com.db.deaf_bonce_application.R;
import com.caltetor.nosio_application.service.BTService;

/**
 * Hosts the audio setting tabs and switches among six child fragments inside one transaction per
 * change. The child fragments are created (or taken back when restored) in onCreateView, so
 * applyVolume, setService and the refresh methods must not be called before the view exists.
 */
public class AudioSettingFragment extends Fragment {
    /**
     * Receives tab changes. It is cleared in onDestroyView, so setListener has to be called again
     * before the next tab click or notifyListener.
     */
    private AudioSettingListener listener;
    /**
     * It is only stored and handed to the two general children in setService; nothing else here
     * reads it.
     */
    private BTService btService;
    /**
     * Mode 5 shows efxFragment and selects tabLayouts[3]; showCurrentTab acts only on the values
     * 1, 2, 4 and 5.
     */
    private int currentMode = 5; // 默认显示音频模式

    // Tab 相关
    private LinearLayout[] tabLayouts;
    /**
     * Clicks are caught on these text views, while the selected state is drawn on the tabLayouts
     * entry at the same index.
     */
    private TextView[] tabTexts;
    /**
     * TAB_LAYOUT_IDS, TAB_TEXT_IDS and TAB_MODES are parallel arrays, so index i of each describes
     * the same tab; for example, index 2 pairs layout_tab_xover, tv_tab_xover and mode 4.
     */
    private static final int[] TAB_LAYOUT_IDS = new int[]{
            R.id.layout_tab_bal,
            R.id.layout_tab_delay,
            R.id.layout_tab_xover,
            R.id.layout_tab_audio
    };
    private static final int[] TAB_TEXT_IDS = new int[]{
            R.id.tv_tab_bal,
            R.id.tv_tab_delay,
            R.id.tv_tab_xover,
            R.id.tv_tab_audio
    };
    // 对应 mode 值
    private static final int[] TAB_MODES = new int[]{1, 2, 4, 5};

    // 对应模式的子 Fragment
    private GeneralFragment2 generalFragment;
    /**
     * Two instances of one class back modes 1 and 2, and each general call below goes to both, so
     * the hidden one stays current.
     */
    private GeneralFragment2 generalFragment2;
    private EfxFragment efxFragment;
    private CrossoverFragment xoverFragment;
    /**
     * In mode 4, exactly one of xoverFragment, xover1Fragment and xoverDbFragment is shown, picked
     * by the hardware code.
     */
    private XoverFragment xover1Fragment;
    private CrossoverFragment2 xoverDbFragment;

    /* ================= 生命周期 ================= */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the listener along with the view; setListener has to run again before a tab click
        // or notifyListener.
        listener = null;
        super.onDestroyView();
    }

    /* ================= Tab 点击 ================= */

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the clicked text by identity and maps index i to TAB_MODES[i]. For example, a
            // click on tv_tab_delay at index 1 sets mode 2, shows its children and reports 2 to
            // the listener.
            for (int i = 0; i < TAB_TEXT_IDS.length; i++) {
                if (v == tabTexts[i]) {
                    if (i < TAB_MODES.length) {
                        currentMode = TAB_MODES[i];
                        showCurrentTab();
                        // The listener is cleared in onDestroyView and is never null-checked, so a click
                        // arriving after that call would throw.
                        listener.onSourceChanged(currentMode);
                    } else {
                        listener.onAction();
                    }
                }
            }
        }
    };

    /* ================= 初始化 ================= */

    private void initViews(View view) {
        tabLayouts = new LinearLayout[TAB_LAYOUT_IDS.length];
        tabTexts = new TextView[TAB_TEXT_IDS.length];

        for (int i = 0; i < TAB_LAYOUT_IDS.length; i++) {
            tabLayouts[i] = view.findViewById(TAB_LAYOUT_IDS[i]);
            tabTexts[i] = view.findViewById(TAB_TEXT_IDS[i]);
            // Each id must be present in the inflated layout, since the result is used without a
            // null check.
            tabTexts[i].setOnClickListener(tabClickListener);
        }

        // Children restored with this fragment are back in their containers: keep those.
        androidx.fragment.app.FragmentManager children = getChildFragmentManager();
        // Only the general container is probed; the five other lookups rely on all six children
        // having been added together in the transaction below.
        if (children.findFragmentById(R.id.layout_general) != null) {
            generalFragment = (GeneralFragment2) children.findFragmentById(R.id.layout_general);
            generalFragment2 = (GeneralFragment2) children.findFragmentById(R.id.layout_general_1);
            efxFragment = (EfxFragment) children.findFragmentById(R.id.layout_efx);
            xoverFragment = (CrossoverFragment) children.findFragmentById(R.id.layout_xover);
            xover1Fragment = (XoverFragment) children.findFragmentById(R.id.layout_xover_1);
            xoverDbFragment = (CrossoverFragment2) children.findFragmentById(R.id.layout_xover_db);
            return;
        }
        generalFragment = new GeneralFragment2();
        generalFragment2 = new GeneralFragment2();
        efxFragment = new EfxFragment();
        xoverFragment = new CrossoverFragment();
        xover1Fragment = new XoverFragment();
        xoverDbFragment = new CrossoverFragment2();
        androidx.fragment.app.FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();

        transaction.add(R.id.layout_general, generalFragment);
        transaction.add(R.id.layout_general_1, generalFragment2);
        transaction.add(R.id.layout_efx, efxFragment);
        // Both general children start visible and the other four start hidden; the first
        // showCurrentTab call settles which one remains.
        transaction.hide(efxFragment);
        transaction.add(R.id.layout_xover, xoverFragment);
        transaction.hide(xoverFragment);
        transaction.add(R.id.layout_xover_1, xover1Fragment);
        transaction.hide(xover1Fragment);
        transaction.add(R.id.layout_xover_db, xoverDbFragment);
        transaction.hide(xoverDbFragment);
        // commit schedules the transaction rather than running it at once, so the children are
        // attached to their containers later, on the main thread.
        transaction.commit();
    }

    /* ================= 刷新 ================= */

    public void applyVolume(int volumeMode) {
        // Passes the mode to both general children, whichever tab is shown.
        generalFragment.selectMode(volumeMode);
        generalFragment2.selectMode(volumeMode);
    }

    public void setMode(int mode) {
        // Unlike a tab click, setMode does not call the listener; notifyListener reports the mode
        // separately.
        currentMode = mode;
        showCurrentTab();
    }

    /* ================= 内部方法 ================= */

    private void showCurrentTab() {
        // Clears all four tab selections first, so only the tab matched below ends up selected. A
        // mode other than 1, 2, 4 or 5 matches no case, leaves every tab unselected and drops the
        // uncommitted transaction.
        for (int i = 0; i < TAB_LAYOUT_IDS.length; i++) {
            tabLayouts[i].setSelected(false);
        }
        androidx.fragment.app.FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();
        switch (currentMode) {
            case 1:
                transaction.show(generalFragment);
                transaction.hide(generalFragment2);

                transaction.hide(efxFragment);
                transaction.hide(xoverFragment);
                transaction.hide(xover1Fragment);
                transaction.hide(xoverDbFragment);
                transaction.commit();
                refreshGeneral();
                tabLayouts[0].setSelected(true);
                break;
            case 2:
                transaction.show(generalFragment2);
                transaction.hide(generalFragment);
                transaction.hide(efxFragment);
                transaction.hide(xoverFragment);
                transaction.hide(xover1Fragment);
                transaction.hide(xoverDbFragment);
                transaction.commit();
                refreshGeneral();
                tabLayouts[1].setSelected(true);
                break;
            case 4:
                // The hardware code picks the crossover child: 8 shows xover1Fragment, 180 shows
                // xoverDbFragment, and a code in neither list, such as 3, shows xoverFragment.
                int hw = SystemState.getInstance().getHwCode();
                if (hw == 2
                        || hw == 8
                        || hw == 13
                        || hw == 160
                        || hw == 165
                        || hw == 18
                        || hw == 19
                ) {
                    transaction.show(xover1Fragment);
                    transaction.hide(xoverFragment);
                    transaction.hide(xoverDbFragment);
                } else if (hw == 177
                        || hw == 178
                        || hw == 180
                        || hw == 181
                        || hw == 183
                        || hw == 184) {
                    transaction.show(xoverDbFragment);
                    transaction.hide(xoverFragment);
                    transaction.hide(xover1Fragment);
                } else {
                    transaction.show(xoverFragment);
                    transaction.hide(xover1Fragment);
                    transaction.hide(xoverDbFragment);
                }
                transaction.hide(generalFragment);
                transaction.hide(generalFragment2);
                transaction.hide(efxFragment);
                transaction.commit();
                // All three crossover children are refreshed, not only the one just shown.
                refreshXover();
                refreshXover1();
                refreshXoverDb();
                tabLayouts[2].setSelected(true);
                break;
            case 5:
                transaction.show(efxFragment);
                transaction.hide(generalFragment);
                transaction.hide(generalFragment2);
                transaction.hide(xoverFragment);
                transaction.hide(xover1Fragment);
                transaction.hide(xoverDbFragment);
                transaction.commit();
                refreshEfx();
                tabLayouts[3].setSelected(true);
                break;
        }
    }

    /* ================= 回调 ================= */

    public void setListener(AudioSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the service only to the two general children, then reapplies the current tab, which
     * also refreshes that tab's children.
     */
    public void setService(BTService service) {
        this.btService = service;
        generalFragment.setBtService(btService);
        generalFragment2.setBtService(btService);
        showCurrentTab();
    }

    public void refreshTabs() {
        // Chooses which general tabs are visible by hardware code: 2 or 177 hide tab 0 and show
        // tab 1, 180 shows both, and any other code, such as 8, shows tab 0 and hides tab 1. These
        // lists differ from the crossover lists in showCurrentTab, so 8 picks xover1Fragment there
        // but falls to the default branch here.
        int hw = SystemState.getInstance().getHwCode();
        if (hw == 2
                || hw == 13
                || hw == 160
                || hw == 165
                || hw == 18
                || hw == 19
                || hw == 177
                || hw == 178

        ) {
            tabLayouts[0].setVisibility(View.GONE);
            tabLayouts[1].setVisibility(View.VISIBLE);
        } else if (hw == 180
                || hw == 181
                || hw == 183
                || hw == 184) {
            tabLayouts[0].setVisibility(View.VISIBLE);
            tabLayouts[1].setVisibility(View.VISIBLE);
        } else {
            tabLayouts[0].setVisibility(View.VISIBLE);
            tabLayouts[1].setVisibility(View.GONE);
        }
        // currentMode is not changed here; showCurrentTab reapplies it, and then every child is
        // refreshed, hidden ones included.
        showCurrentTab();
        refreshGeneral();
        refreshEfx();
        refreshXover();
        refreshXover1();
        refreshXoverDb();
    }

    public void refreshEfx() {
        efxFragment.updateControls();
    }

    public void refreshEfxState() {
        // Calls notifyChanged on the efx child, while refreshEfx calls updateControls on it.
        efxFragment.notifyChanged();
    }

    public void notifyListener() {
        // Reports currentMode as it stands, without touching the tabs or the children.
        listener.onSourceChanged(currentMode);
    }

    public void refreshGeneral() {
        generalFragment.refreshDelayRange();
        generalFragment2.refreshDelayRange();
    }

    public void setGeneralValue(int fadValue) {
        // The same picker value goes to both general children.
        generalFragment.refreshPickerValue(fadValue);
        generalFragment2.refreshPickerValue(fadValue);
    }

    public void refreshXover() {
        xoverFragment.updateControls();
    }

    public void refreshXover1() {
        xover1Fragment.refreshXoverLayout();
    }

    public void refreshXoverDb() {
        xoverDbFragment.refreshDisplay();
    }

    public void setXoverDbValue(int startChannel) {
        // Sets the channel and then redraws, using the same redraw that refreshXoverDb performs.
        xoverDbFragment.setChannelForIndex(startChannel);
        xoverDbFragment.refreshDisplay();
    }
}
