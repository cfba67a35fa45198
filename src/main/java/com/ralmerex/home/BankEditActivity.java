/*
 * Lets the user add, edit or delete one saved bank card and sends each change to the server over
 * Volley. The int "flag" intent extra picks the mode: FLAG_EDIT loads the Parcelable "bank" extra
 * into the form and shows the delete button, and any other value is treated as adding a new card.
 * Field values are read straight from the views when a request is built. The card number box is
 * reformatted into four-digit groups as the user types, and the spaces are stripped again before
 * sending. Every successful save or delete opens BankSelectActivity and finishes this screen.
 */
package com.ralmerex.home;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.AppUtils;
import com.ralmerex.goods.adapter.TypeSelectAdapter;
import com.ralmerex.model.Bank;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.NoScrollListView;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BankEditActivity extends BaseActivity2 implements
        View.OnClickListener {

    private RelativeLayout bankRow;
    private TextView bankNameView;
    private TextView realNameView;
    private EditText cardNoEdit;
    private EditText depositEdit;
    private CheckBox defaultCheckBox;
    private Button deleteButton;

    /**
     * Replaced in edit mode by the card from the intent; its bank_id is what editBank and
     * deleteBank send.
     */
    private Bank bank = new Bank();
    /**
     * Sent as is_default, 1 when the default box is ticked and 0 otherwise; the box listener keeps
     * it current.
     */
    private int isDefault;
    /**
     * Read from the intent with 0 as the fallback, so a missing extra behaves like add mode.
     */
    private int flag;

    private final int FLAG_EDIT = -2;
    private final int FLAG_ADD = -3;
    private final int FLAG_DELETE = -6;

    @Override
    protected void initViews() {
        // FLAG_EDIT comes from BankSelectActivity when a listed card is tapped, and FLAG_ADD from
        // its add button.
        flag = getIntent().getIntExtra("flag", 0);
        saveButton.setText("保存");
        if (flag == FLAG_EDIT)
            titleView.setText("编辑银行卡");
        else
            titleView.setText("新增银行卡");
        saveButton.setVisibility(View.VISIBLE);
        // The save button routes to onClick, which picks editBank or addBank from flag.
        saveButton.setOnClickListener(this);
    }

    @Override
    protected View createSuccessView() {
        View view = AppUtils.inflateLayout(R.layout.aty_bank_edit);
        // The returned view is bound here first, so showBankDetail can fill its fields afterwards.
        handleClick(view);
        return view;
    }

    @Override
    protected void handleClick(View view) {
        bankRow = (RelativeLayout) view.findViewById(R.id.rlBank);
        bankNameView = (TextView) view.findViewById(R.id.tvBankName);
        realNameView = (TextView) view.findViewById(R.id.tvRealName);
        cardNoEdit = (EditText) view.findViewById(R.id.etBankCardno);
        cardNoEdit.setFocusable(true);
        depositEdit = (EditText) view.findViewById(R.id.etBankDeposit);
        defaultCheckBox = (CheckBox) view.findViewById(R.id.cbDefault);
        deleteButton = (Button) view.findViewById(R.id.btnDelete);

        deleteButton.setOnClickListener(this);
        bankRow.setOnClickListener(this);
        // Keeps isDefault in step with the box, including the setChecked done in
        // showBankDetail.
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (buttonView.isChecked()) {
                    isDefault = 1;
                } else isDefault = 0;
            }
        });
        // Groups the card number into blocks of four digits separated by spaces
        cardNoEdit.addTextChangedListener(new TextWatcher() {

            // Text length before the current edit, saved in beforeTextChanged so onTextChanged can
            // tell whether the length changed.
            int lastLength = 0;
            int currentLength = 0;
            // Set by onTextChanged and cleared by afterTextChanged; it is still true while setText
            // runs inside afterTextChanged, and that stops the nested change from formatting
            // again.
            boolean formatPending = false;
            int cursorPos = 0;
            private char[] chars;

            // Holds a copy of the new text from onTextChanged, which afterTextChanged strips and
            // regroups.
            private StringBuffer buffer = new StringBuffer();
            // Number of spaces in the text before the edit, compared with the new count to move
            // the cursor.
            int spaceCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currentLength = s.length();
                buffer.append(s.toString());
                // Only edits that change the length of text longer than three characters are
                // formatted; a same-length replacement or a short entry is left alone.
                if (currentLength != lastLength && currentLength > 3
                        && !formatPending) {
                    formatPending = true;
                    return;
                }
                // Reached when the nested setText from afterTextChanged arrives while
                // formatPending is true, so that pass clears the flag and does not format.
                formatPending = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                lastLength = s.length();
                // Clears the previous edit's text so onTextChanged can refill the buffer with only
                // the new contents.
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') spaceCount++;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatPending) {
                    // The cursor position is taken before the text is rebuilt, then shifted by the
                    // number of spaces added.
                    cursorPos = cardNoEdit.getSelectionEnd();
                    // The index only moves on when no character is removed, so runs of spaces are
                    // all deleted.
                    for (int i = 0; i < buffer.length(); ) {
                        if (buffer.charAt(i) == ' ')
                            buffer.deleteCharAt(i);
                        else
                            i++;
                    }
                    int newSpaceCount = 0;
                    // The loop bound grows as spaces are inserted, so the spaces land at 4, 9, 14
                    // and 19 in the new string. For example, "12345" becomes "1234 5" with one new
                    // space.
                    for (int i = 0; i < buffer.length(); i++) {
                        if (i == 4 || i == 9 || i == 14 || i == 19) {
                            buffer.insert(i, ' ');
                            newSpaceCount += 1;
                        }
                    }
                    // The cursor only moves forward. Typing the fifth digit into "1234" moves it
                    // from 5 to 6. Deleting the 5 from "1234 5" leaves "1234 ", which is rebuilt
                    // as "1234"; the cursor at 5 is then clamped to 4.
                    if (newSpaceCount > spaceCount) {
                        cursorPos = cursorPos + (newSpaceCount - spaceCount);
                    }
                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);
                    String str = buffer.toString();
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }
                    // This runs the watcher again while formatPending is still true, which is why
                    // the flag is reset only after this call.
                    cardNoEdit.setText(str);
                    Selection.setSelection(cardNoEdit.getText(), cursorPos);
                    formatPending = false;
                }
            }

        });
    }

    @Override
    protected void onRetry() {
        // Shows the form page first so the views filled by showBankDetail are on screen.
        showSuccessPage();
        showBankDetail();
    }

    private void showBankDetail() {
        if (flag != FLAG_EDIT) {
            deleteButton.setVisibility(View.GONE);
        }
        realNameView.setText(UserSession.getRealName());
        if (flag == FLAG_EDIT) {
            // Reads the parcelable stored under "bank" by BankSelectActivity.
            bank = getIntent().getExtras().getParcelable("bank");
            isDefault = bank.getIs_default();
            // The box is checked for 1 and cleared for any other value.
            defaultCheckBox.setChecked(isDefault == 1);
            // Setting the text runs the card number watcher, so a stored number longer than three
            // characters is regrouped with spaces.
            cardNoEdit.setText(bank.getBank_cardno());
            bankNameView.setText(bank.getBank_name());
            if (!TextUtils.isEmpty(bank.getBank_deposit())) {
                depositEdit.setText(bank.getBank_deposit());
            }
        }
        // After a 600 ms delay the soft keyboard is shown for the card number box. The timer is
        // cancelled once the task has run, so its thread does not stay alive.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) cardNoEdit
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(cardNoEdit, 0);
                timer.cancel();
            }
        }, 600);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Any flag other than FLAG_EDIT, including the 0 fallback, creates a new card.
                if (flag == FLAG_EDIT)
                    editBank();
                else addBank();
                break;
            case R.id.btnDelete:
                // The delete request is only sent after the user confirms in the dialog.
                new ConfirmDialog(context).builder().setMessage("确定删除该银行卡？")
                        .setPositiveButton(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteBank();
                            }
                        }).show();
                break;
            case R.id.rlBank:
                // Opens the bank name picker below, not a page load.
                ensureLoadPage();
                break;
        }
    }

    private void addBank() {
        // Checks run in order and stop at the first failure: network, cardholder name, empty card
        // number, then digit count.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        if (TextUtils.isEmpty(realNameView.getText())) {
            AppUtils.toast("持卡人不能为空");
            return;
        }
        if (TextUtils.isEmpty(cardNoEdit.getText().toString())) {
            AppUtils.toast("银行卡号不能为空");
            return;
        }
        // Spaces are removed before counting. "6222 0000 1111 2" has 13 digits and is rejected.
        if (cardNoEdit.getText().toString().replace(" ", "").length() < 16) {
            AppUtils.toast("请输入正确的银行卡号");
            return;
        }

        LoadingDialog.show(context);
        String url = "https://api.shop.example/api/UsersBank/Add";

        // A POST with the form fields from getParams and a bearer token header. Only a result of
        // type "Success" leaves the screen.
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.toastRes(R.string.data_fail);
                        } else {
                            ResultMessage result = ResponseParser.fromJson(
                                    response, ResultMessage.class);
                            if ("Success".equals(result.getType())) {
                                AppUtils.toast("银行卡添加成功");
                                Intent i = new Intent(BankEditActivity.this,
                                        BankSelectActivity.class);
                                startActivity(i);
                                BankEditActivity.this.finish();
                            } else {
                                AppUtils.toast("银行卡添加失败");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    // A 401 status calls TokenManager.refreshTokenLogout; the failure toast below
                    // is shown for every error, including 401.
                    if (response != null && response.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    }
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The token is read from UserSession each time Volley asks for the headers.
                params.put("Authorization",
                        "Bearer " + UserSession.getToken());
                return params;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", UserSession.getUserId() + "");
                params.put("realname", realNameView.getText().toString());
                // This stays empty if no bank was picked, because the name is not checked before
                // sending.
                params.put("bank_name", bankNameView.getText().toString() + "");
                // The spaces added by the watcher are removed, so only digits are sent.
                params.put("bank_cardno", cardNoEdit.getText().toString().replaceAll(" ", "") + "");
                params.put("bank_deposit", depositEdit.getText().toString() + "");
                params.put("is_default", isDefault + "");
                return params;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(req);
    }

    /**
     * Same flow as addBank, plus bank_id. There is no separate empty check, because an empty card
     * number already fails the 16-digit test.
     */
    private void editBank() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        if (TextUtils.isEmpty(realNameView.getText())) {
            AppUtils.toast("持卡人不能为空");
            return;
        }
        if (cardNoEdit.getText().toString().replace(" ", "").length() < 16) {
            AppUtils.toast("请输入正确的银行卡号");
            return;
        }

        LoadingDialog.show(context);
        String url = "https://api.shop.example/api/UsersBank/Edit";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            // An empty body gets a literal message here, while addBank and
                            // deleteBank use the data_fail resource.
                            AppUtils.toast("数据异常");
                        } else {
                            ResultMessage result = ResponseParser.fromJson(response,
                                    ResultMessage.class);
                            if ("Success".equals(result.getType())) {
                                AppUtils.toast("银行卡保存成功");
                                Intent i = new Intent(BankEditActivity.this,
                                        BankSelectActivity.class);
                                startActivity(i);
                                BankEditActivity.this.finish();
                            } else {
                                AppUtils.toast("银行卡保存失败");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    }
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization",
                        "Bearer " + UserSession.getToken());
                return params;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // This is the id of the card passed in the intent; it cannot be changed on this
                // screen.
                params.put("bank_id", bank.getBank_id() + "");
                params.put("user_id", UserSession.getUserId() + "");
                params.put("realname", realNameView.getText().toString());
                params.put("bank_name", bankNameView.getText().toString() + "");
                params.put("bank_cardno", cardNoEdit.getText().toString().replaceAll(" ", "") + "");
                params.put("bank_deposit", depositEdit.getText().toString() + "");
                params.put("is_default", isDefault + "");
                return params;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(req);
    }

    private void deleteBank() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.toastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);

        // The id goes in the query string; the POST carries no form body, only the auth header.
        String params = "?bank_id=" + bank.getBank_id();
        String url = "https://api.shop.example/api/UsersBank/Delete" + params;
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.toastRes(R.string.data_fail);
                        } else {
                            ResultMessage result = ResponseParser.fromJson(
                                    response, ResultMessage.class);
                            if ("Success".equals(result.getType())) {
                                AppUtils.toast("已删除该银行卡");
                                // If the deleted card is the one UserSession holds, that copy is
                                // cleared so it no longer points to a removed card.
                                if (UserSession.getBank() != null
                                        && bank.getBank_id() == UserSession
                                        .getBank().getBank_id()) {
                                    UserSession.clearDefaultBank();
                                }
                                Intent i = new Intent(BankEditActivity.this,
                                        BankSelectActivity.class);
                                startActivity(i);
                                BankEditActivity.this.finish();
                            } else {
                                // On failure the server's own message text is shown.
                                AppUtils.toast(result.getContent());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.statusCode == 401) {
                        TokenManager.refreshTokenLogout(context);
                    }
                }
                AppUtils.toastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization",
                        "Bearer " + UserSession.getToken());
                return params;
            }
        };
        MyApplication.getAppInstance().addToRequestQueue(req);
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflateLayout(R.layout.loadpage_empty);
    }

    /**
     * Shows the bank names from the bank_names array in an action sheet. Choosing a row sets the
     * bank name and closes the sheet.
     */
    public void ensureLoadPage() {
        View v = AppUtils.inflateLayout(R.layout.price_packages);

        final NoScrollListView lv = (NoScrollListView) v
                .findViewById(R.id.listView);
        TypeSelectAdapter adapter = new TypeSelectAdapter(
                BankEditActivity.this);
        lv.setAdapter(adapter);
        final String[] bankNames = AppUtils.getStringArray(R.array.bank_names);
        adapter.setItems(bankNames);

        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(
                BankEditActivity.this).builder().setTitle("请选择银行").setCancelable(true)
                .setCanceledOnTouchOutside(true).setContentView(v, bankNames.length);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The row position indexes the same array given to the adapter, so row 0 is
                // bankNames[0].
                bankNameView.setText(bankNames[arg2]);
                actionSheetDialog.dismiss();
            }
        });
        actionSheetDialog.show();
    }
}
