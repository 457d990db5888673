/*
 * Shows step two of five of an account authentication form: the legal person's name, ID number,
 * contact phone, mail, ID validity dates, gender, country and ID type, each prefilled from
 * PrefsStore. Date, country and ID-type choices arrive as messages to the handler field, a
 * LegalPersonHandler that checks dates and stores picks. The next-step button in the title bar
 * uses NextClickListener to validate and save the inputs. The handler and cancelPendingRequest
 * share pendingRequestId: nonzero marks a request in flight, and the progress dialog's cancel
 * event goes to DialogCancelListener.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.dialog.ChooseMemberDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import java.text.SimpleDateFormat;

public class LegalPersonFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message and request codes: 256 and 257 match the handler's start-date and end-date cases,
     * and 1010 and 1011 match its country and ID-type cases.
     */
    final private int startDateMessage = 256;
    final private int endDateMessage = 257;
    final private int accountTypeCode = 1;
    final private int countryPickCode = 1010;
    final private int idTypePickCode = 1011;

    private RadioGroup genderGroup;
    SimpleDateFormat dateFormat;

    EditText legalPersonInput;
    EditText idCardInput;
    EditText contactPhoneInput;
    EditText mailInput;
    TextView startDateView;
    TextView endDateView;
    TextView countryView;
    TextView idTypeView;
    private ImageView idIconView;
    private ImageView idTypeIconView;

    private NetDownloadNotifier requestTask;
    private LoadingDialog2 progressDialog;
    /**
     * Zero means no request is in flight; each of the handler's network reply cases sets it back
     * to zero, and cancelPendingRequest does nothing while it is zero.
     */
    int pendingRequestId = 0;

    public LegalPersonFragment() {
    }

    /**
     * Maps a request id to the timestamp TaskManager knows the request by; only id 1 gives the
     * request task's timestamp, and any other id gives 0.
     */
    private long getRequestValue(int type) {
        switch (type) {
            case 1:
                return this.requestTask.getTimestamp();
            default:
                return 0L;
        }
    }

    final void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * With pendingRequestId 1, this asks the TaskManager singleton to drop the task stamped with
     * requestTask's timestamp; with 0 nothing is removed.
     */
    final synchronized void cancelPendingRequest() {
        if (this.pendingRequestId != 0) {
            long requestValue = this.getRequestValue(this.pendingRequestId);
            TaskManager.getInstance().removeByTimestamp(requestValue);
        }

    }

    /**
     * Sets the shared title bar to the auth caption plus " 2/5", a back handler and the next-step
     * button; nothing happens while no title interface is attached.
     */
    @Override
    public void refreshData() {
        if (this.titleInterface != null) {
            this.titleInterface.setTitle(getString(R.string.auth)+" 2/5");
            this.titleInterface.setRightClickListener(new LegalPersonBackClickListener(this));
            this.titleInterface.setRightButton(this.getString(R.string.xyb), new NextClickListener(this));
        }
    }

    /**
     * Opens a ChooseMemberDialog listing countries for rl_id or ID types for rl_type; the dialog
     * gets the handler plus 1010 or 1011, the codes the handler's country and ID-type cases use.
     * Only these two views register this listener in onViewCreated.
     */
    @Override
    public void onClick(View view) {
        Dialog dialog;
        switch (view.getId()) {
            case R.id.rl_id:
                dialog = new ChooseMemberDialog(this.getActivity(),
                        R.style.dialogstyle2,
                        this.getResources().getStringArray(R.array.country),
                        this.getString(R.string.country),
                        1010,
                        this.handler);
                break;
            case R.id.rl_type:
                dialog = new ChooseMemberDialog(this.getActivity(),
                        R.style.dialogstyle2,
                        this.getResources().getStringArray(R.array.id_type),
                        this.getString(R.string.id_type),
                        1011,
                        this.handler);
                break;
            default:
                dialog = null;
        }
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legal_person, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The date format is built before any dates arrive, because the handler's date cases
        // format today with it; the request task is given the handler field to report to.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        requestTask = new NetDownloadNotifier(getActivity(),"LegalPersonFragment",handler);
        progressDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        progressDialog.setOnCancelListener(new DialogCancelListener(this));

        legalPersonInput = view.findViewById(R.id.legal_person);
        idCardInput = view.findViewById(R.id.id_card);
        mailInput = view.findViewById(R.id.mail);
        contactPhoneInput = view.findViewById(R.id.contact_phone);
        startDateView = view.findViewById(R.id.start_date);
        endDateView = view.findViewById(R.id.end_date);
        genderGroup = view.findViewById(R.id.gender);
        countryView = view.findViewById(R.id.tv_id);
        idTypeView = view.findViewById(R.id.tv_type);
        idIconView = view.findViewById(R.id.iv_id);
        idTypeIconView = view.findViewById(R.id.iv_type);

        view.findViewById(R.id.rl_id).setOnClickListener(this);
        view.findViewById(R.id.rl_type).setOnClickListener(this);

        // The country is stored as the plain name, as the handler's 1010 case writes it.
        countryView.setText(PrefsStore.getString(getActivity(), "boss_id_country", ""));
        // stored as the type index followed by the type name
        String idtype = PrefsStore.getString(getActivity(), "boss_id_type", "");
        if (!TextUtils.isEmpty(idtype)) {
            // Drops exactly one leading character. With a stored value of 3 followed by a type
            // name, subSequence(1, length) leaves only the name.
            idTypeView.setText(idtype.subSequence(1, idtype.length()));
        }
        // A stored sex of 1, which is also the default when nothing is stored, checks male; any
        // other value checks female. The listener is attached only after this, so the initial
        // check does not reach SexCheckedListener.
        genderGroup.check(PrefsStore.getInt(getActivity(), "boss_sex", 1) == 1 ? R.id.male: R.id.female);
        genderGroup.setOnCheckedChangeListener(new SexCheckedListener(this));

        idCardInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The key listener decides which characters are accepted, so X or x gets through along
        // with the digits.
        idCardInput.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));

        legalPersonInput.setText(PrefsStore.getString(getActivity(), "boss_name", ""));
        idCardInput.setText(PrefsStore.getString(getActivity(), "boss_id_no", ""));
        mailInput.setText(PrefsStore.getString(getActivity(), "boss_email", ""));
        contactPhoneInput.setText(PrefsStore.getString(getActivity(), "contact_tel", ""));
        // A saved date replaces a view's text only when it is non-empty, so an empty store leaves
        // the layout's own text in place.
        String time = PrefsStore.getString(getActivity(), "boss_sdate", "");
        if (!TextUtils.isEmpty(time)) {
            startDateView.setText(time);
        }
        time = PrefsStore.getString(getActivity(), "boss_edate", "");
        if (!TextUtils.isEmpty(time)) {
            endDateView.setText(time);
        }

        startDateView.setOnClickListener(new StartDateClickListener(this));
        endDateView.setOnClickListener(new EndDateClickListener(this));

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Created when the fragment is constructed, before onViewCreated, so the request task and the
     * choice dialogs built later always get a non-null handler.
     */
    Handler handler = new LegalPersonHandler(this);
}
