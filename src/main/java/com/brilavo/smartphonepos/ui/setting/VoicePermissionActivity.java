/*
 * Runs a three-page setup flow inside one activity and keeps its own back stack of fragment tags.
 * onCreate adds the first page and seeds the stack. navigateToAnimated detaches the current page,
 * adds or shows the target, commits, and pushes the target's tag. navigateBack pops tags and
 * navigates again to the page below. Each page fragment is created once and reused, with its
 * arguments replaced on every visit, and the back key reaches navigateBack only when the current
 * fragment does not consume it.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.FragmentNavigator;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class VoicePermissionActivity extends BaseFragmentActivity implements
                                                                  TitleInterface, FragmentNavigator
{
    /************************************************************
     * Property
     **************************************************************/
    private TitleFragment titleFragment;
    /**
     * One instance per page, created on the first visit; pages 1, 2 and 3 map to these three
     * fields.
     */
    private VoicePermissionFragment firstPermissionFragment;
    private VoiceSetPermissionFragment setPermissionFragment;
    private VoiceSetSuccessFragment successFragment;
    private Activity activity;

    /**
     * The page shown last; the next navigation hides or removes it.
     */
    private BaseFragment currentFragment;
    /** Tag */
    private List<String> fragmentStack;

    /**
     * With b false, a tagged fragment is only hidden so it keeps its state for a later show, and
     * an untagged one is removed; with b true it is always removed. When there is no current
     * fragment, nothing is detached.
     */
    private void detachCurrent(FragmentTransaction fragmentTransaction, boolean b) {
        if (currentFragment == null) {
            return;
        }

        if(!b){
            if (currentFragment.getTag() != null) {
                fragmentTransaction.hide(currentFragment);
            }
            else {
                fragmentTransaction.remove(currentFragment);
            }
        } else{
            fragmentTransaction.remove(currentFragment);
        }
    }

    /**
     * detachCurrent
     *
     * @param fragmentTransaction
     */
    private void detachCurrentFor(FragmentTransaction fragmentTransaction, boolean b,
                                  int animType)
    {
        // animType is accepted, but the animation is already set on the transaction, so this only
        // delegates.
        detachCurrent(fragmentTransaction, b);
    }

    /**
     * Seeds the stack with the first page's tag, so navigateBack from that page finishes the
     * activity.
     */
    private void pushInitialFragment() {
        currentFragment = firstPermissionFragment;
        fragmentStack = new ArrayList<String>();
        fragmentStack.add(currentFragment.getTag());
    }

    @Override
    public void navigateTo(int dstPage, Bundle bundle, int animType) {
        // Plain navigation removes the current page rather than hiding it.
        navigateToAnimated(dstPage, bundle, animType, true);
    }

    @Override
    public void navigateBack() {
        // An empty stack does nothing, and a single entry finishes the activity.
        int stackSize = fragmentStack.size();

        if (stackSize > 0) {
            if (fragmentStack.size() == 1) {
                finish();
            }
            else {
                // Both the current tag and the one below are popped because navigateToAnimated
                // pushes the destination again. Example: [voicePermission1, setVoicePermission,
                // setVoiceSuccess] loses two entries, goes to page 2 and ends as
                // [voicePermission1, setVoicePermission].
                fragmentStack.remove(fragmentStack.size() - 1);
                String topTag = fragmentStack.remove(fragmentStack.size() - 1);
                // Any tag not listed, such as setVoiceSuccess, falls back to page 1.
                int dstPage = 1;

                switch (topTag) {
                case "voicePermission1":
                    dstPage = 1;
                    break;
                case "setVoicePermission":
                    dstPage = 2;
                    break;
                default:
                    break;
                }

                // Going back hides the tagged page being left instead of removing it, and uses the
                // left-to-right animation pair.
                navigateToAnimated(dstPage, null,
                                   3, false);
            }
        }
    }

    /*******************************************************************************
     * Open APIs
     ******************************************************************************/
    @Override
    public void setTitleRes(int resId) {
        // The resource id is applied as the title's background color, not as text.
        if(titleFragment != null){
            titleFragment.setTitleBackgroundColor(resId);
        }
    }

    @Override
    public void navigateToAnimated(int dstPage, Bundle bundle, int animType,
                                   boolean removeCurrent)
    {
        String tag = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Set before any add, show, hide or remove so that all of them animate. Types 0, 2 and
        // unknown values share one pair, 1 has no enter animation, and 3 is the left-to-right pair
        // that navigateBack uses.
        if (animType == 0) {
            transaction.setCustomAnimations(R.anim.frag_in, R.anim.frag_out);
        } else if(animType == 1) {
            transaction.setCustomAnimations(0, R.anim.frag_out2);
        } else if(animType == 2) {
            transaction.setCustomAnimations(R.anim.frag_in, R.anim.frag_out);
        } else if (animType == 3) {
            transaction.setCustomAnimations(R.anim.frag_in_l2r, R.anim.frag_out_l2r);
        } else {
            transaction.setCustomAnimations(R.anim.frag_in, R.anim.frag_out);
        }

        // Each page follows the same pattern. On the first visit the fragment is created and added
        // with its tag. If it is already added, it is shown and given the bundle through
        // initArguments; otherwise it is added again with setArguments.
        switch (dstPage) {
        case 1: {
            detachCurrentFor(transaction, removeCurrent, animType);

            if (firstPermissionFragment == null) {
                firstPermissionFragment = new VoicePermissionFragment();
                firstPermissionFragment.setArguments(bundle);
                transaction.add(R.id.main, firstPermissionFragment,
                                "voicePermission1");

                transaction.commitAllowingStateLoss();
            }
            else {
                if (firstPermissionFragment != null
                        && firstPermissionFragment.isAdded()) {
                    transaction.show(firstPermissionFragment);
                    transaction.commitAllowingStateLoss();

                    // commitAllowingStateLoss only schedules the transaction, so initArguments
                    // runs before the show takes effect.
                    firstPermissionFragment.initArguments(bundle);
                }
                else {
                    transaction.add(R.id.main, firstPermissionFragment,
                                    "voicePermission1");
                    firstPermissionFragment.setArguments(bundle);

                    transaction.commitAllowingStateLoss();
                }
            }

            currentFragment = firstPermissionFragment;
            tag = "voicePermission1";
            break;
        }

        case 2: {
            detachCurrentFor(transaction, removeCurrent, animType);

            if (setPermissionFragment == null) {
                setPermissionFragment = new VoiceSetPermissionFragment();
                setPermissionFragment.setArguments(bundle);
                transaction.add(R.id.main, setPermissionFragment,
                                "setVoicePermission");

                transaction.commitAllowingStateLoss();
            }
            else {
                if (setPermissionFragment != null
                        && setPermissionFragment.isAdded()) {
                    transaction.show(setPermissionFragment);
                    transaction.commitAllowingStateLoss();

                    setPermissionFragment.initArguments(bundle);
                }
                else {
                    transaction.add(R.id.main, setPermissionFragment,
                                    "setVoicePermission");
                    setPermissionFragment.setArguments(bundle);
                    transaction.commitAllowingStateLoss();
                }
            }

            currentFragment = setPermissionFragment;

            tag = "setVoicePermission";
            break;
        }

        case 3: {
            detachCurrentFor(transaction, removeCurrent, animType);

            if (successFragment == null) {
                successFragment = new VoiceSetSuccessFragment();
                successFragment.setArguments(bundle);
                transaction.add(R.id.main, successFragment, "setVoiceSuccess");
                transaction.commitAllowingStateLoss();
            }
            else {
                if (successFragment != null
                        && successFragment.isAdded()) {
                    transaction.show(successFragment);
                    transaction.commitAllowingStateLoss();

                    successFragment.initArguments(bundle);
                }
                else {
                    transaction.add(R.id.main, successFragment,
                                    "setVoiceSuccess");
                    successFragment.setArguments(bundle);
                    transaction.commitAllowingStateLoss();
                }
            }

            currentFragment = successFragment;
            tag = "setVoiceSuccess";
            break;
        }

            // An unknown page returns before any commit, leaving currentFragment and the stack
            // unchanged.
            default:
                return;
        }

        // The tag is pushed even when it already appears lower in the stack.
        fragmentStack.add(tag);
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if (titleFragment != null) {
            // The right-click listener is wired to the title's left button.
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setRightVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(text, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
        if (titleFragment != null) {
            // The right button is added as a white text button.
            titleFragment.addWhiteTextButton(text, listener);
        }
    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    /*******************************************************************************
     * Base
     ******************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only to the first page, whichever page is showing.
        firstPermissionFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onCreate
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 19){
            // translucent status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        activity = this;

        setContentView(R.layout.activity_layout);

        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        firstPermissionFragment = new VoicePermissionFragment();
        // Stored as false on every creation of this activity.
        PrefsStore.putBoolean(this, "IsFirstEntry", false);

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // The first page starts with an empty arguments bundle.
        firstPermissionFragment.setArguments(bundle);
        transaction.add(R.id.main, firstPermissionFragment, "voicePermission1");
        transaction.commitAllowingStateLoss();

        setRightClickListener(new VoicePermissionClickListener(this));

        // Must come after the add above, because the stack takes its first entry from that
        // fragment's tag.
        pushInitialFragment();
    }

    /**
     * onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A fragment that returns true from onKeyDown handles back itself; returning true on
            // both paths suppresses the activity's default back handling.
            if (currentFragment == null || !currentFragment.onKeyDown(keyCode, event)) {
                navigateBack();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
