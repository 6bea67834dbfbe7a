/*
 * Runs a customer-service screen with two pages: a form that files a new support question, and a
 * list of past questions with their replies. Two spinners pick a category and a sub topic. Their
 * listeners share mainPosition and eventID, and eventID becomes the EventGroupID sent with the
 * form. Sending validates the fields in checkParames, builds a parameter map and posts it through
 * GBInternetEngine, clearing the form when the reply code is 1000. The history page calls
 * fetchAnswer, which parses the server's page of questions into AnswerBean groups and hands them
 * to AnswerAdapter, an expandable list with every group opened.
 */
package com.lorravo.sdk.customerservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorravo.http.engine.GBHttpHelper;
import com.lorravo.http.engine.GBInternetEngine;
import com.lorravo.http.engine.IGBNetCallback;
import com.lorravo.sdk.base.BaseActivity;
import com.lorravo.sdk.core.GBSdkAPI;
import com.lorravo.sdk.log.GBLog;
import com.lorravo.sdk.util.CustomerToast;
import com.lorravo.sdk.util.Json2ObjectUtil;
import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the click listener for all six clickable views, so onClick tells them apart
 * by comparing view references.
 */
public class CustomerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView topIcon;
    private Button btnAddQuestion, btnGetHistory;
    /**
     * Holds this activity so the anonymous callbacks and the adapter can pass it as a Context and
     * to ResourceUtil lookups.
     */
    private Activity mActivity;
    private ImageView iBack;

    // the first page
    private LinearLayout layOnline;
    private Spinner spinnerMain, spinnerSub;
    private Button btnCelarContent, btnSendContent;
    /**
     * EventGroupID of the chosen sub topic. The sub spinner listener writes it and sendContent
     * reads it. It starts at 0 until a selection event sets it, and celarContent resets it to 1,
     * the id for main position 0 and sub position 0.
     */
    private int eventID = 0;
    /**
     * Position of the main spinner. The sub spinner listener reads it to choose which table turns
     * a sub position into an id.
     */
    private int mainPosition = 0;
    private EditText editSubject, editDetail, editPhone, editEmail;
    private TextView editRoleName, editServerNo;

    /**
     * These lists are static, so every instance of the activity shares them, and the static blocks
     * below fill them once. Each list holds the sub topics of one main category in spinner order.
     */
    private static List<String> listUser = new ArrayList<String>();
    private static List<String> listPay = new ArrayList<String>();
    private static List<String> listGame = new ArrayList<String>();
    private static List<String> listBug = new ArrayList<String>();
    private static List<String> listSuggest = new ArrayList<String>();
    private static List<String> listOther = new ArrayList<String>();
    private static List<String> listAction = new ArrayList<String>();
    /**
     * Labels for the main spinner: one category per sub list, in the order of its listener.
     */
    private static List<String> listMain = new ArrayList<String>();
    static {
        listMain.add("帳號問題");
        listMain.add("儲值問題");
        listMain.add("遊戲問題");
        listMain.add("Bug 回報");
        listMain.add("玩家建議");
        listMain.add("其他問題");
        listMain.add("活動問題");
    }
    /**
     * Every sub topic, at its EventGroupID - 1. fetchAnswer looks up a reply's type label here.
     */
    private static List<String> listTotle = new ArrayList<String>();
    static {
        // Example: id 10 reads index 9, which holds the same label as the fifth entry of listUser.
        listTotle.add("帳號問題查詢");
        listTotle.add("登入問題");
        listTotle.add("註冊新賬號");
        listTotle.add("帳號密碼查詢");
        listTotle.add("線上儲值問題");
        listTotle.add("領取虛寶問題");
        listTotle.add("儲值卡問題");
        listTotle.add("轉點問題");
        listTotle.add("點數相關詢問");
        listTotle.add("盜用問題詢問");
        listTotle.add("執行問題");
        listTotle.add("任務相關問題");
        listTotle.add("活動相關問題");
        listTotle.add("Bug 回報相關");
        listTotle.add("玩家建議相關");
        listTotle.add("其他問題相關");
        listTotle.add("遊戲內容詢問");
    }

    static {
        // Sub position 4 of this list maps to id 10, not 5, because the ids follow the order of
        // listTotle rather than the order of this list.
        listUser.add("帳號問題查詢");
        listUser.add("登入問題");
        listUser.add("註冊新帳號");
        listUser.add("帳號密碼查詢");
        listUser.add("盜用問題詢問");
    }

    static {
        listPay.add("線上儲值問題");
        listPay.add("領取虛寶問題");
        listPay.add("儲值卡問題");
        listPay.add("轉點問題");
        listPay.add("點數相關詢問");
    }

    static {
        // Positions 0, 1 and 2 of this list map to ids 11, 12 and 17.
        listGame.add("執行問題");
        listGame.add("任務相關問題");
        listGame.add("遊戲內容詢問");
    }

    static {
        listBug.add("Bug 回報相關");
    }

    static {
        listSuggest.add("玩家建議相關");
    }

    static {
        listOther.add("其他問題相關");
    }

    static {
        listAction.add("活動相關問題");
    }

    private ExpandableListView listMainView;
    /**
     * Replaced by a new adapter on each successful fetch, so the list always shows only the latest
     * page.
     */
    private AnswerAdapter mAdapter;
    private TextView tvHasnoData;
    private GBHttpHelper gbHttpHelper;

    /**
     * Shared by sendContent and fetchAnswer. It is not cancelable, so the user waits until a
     * network callback dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by fetchAnswer to whether the last fetched page held any entries.
     */
    private boolean isHasData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The helper supplies the gameCode used in request URLs and the accessToken sent with
        // every request.
        gbHttpHelper = GBHttpHelper.getInstance();
        // Layouts, views, drawables and strings are found by name at runtime through ResourceUtil
        // rather than through generated R fields.
        setContentView(ResourceUtil.getLayoutId(mActivity, "gameboss_customer_service_layout"));

        iBack = (ImageView) findViewById(ResourceUtil.getId(mActivity, "custom_back_img"));
        topIcon = (ImageView) findViewById(ResourceUtil.getId(mActivity, "custom_top_icon"));
        btnAddQuestion = (Button) findViewById(ResourceUtil.getId(mActivity, "btn_costomer_online"));
        btnGetHistory = (Button) findViewById(ResourceUtil.getId(mActivity, "btn_costomer_answer"));

        // Page one
        layOnline = (LinearLayout) findViewById(ResourceUtil.getId(mActivity, "lay_customer_online"));
        editSubject = (EditText) findViewById(ResourceUtil.getId(mActivity,
                "edit_customer_subject"));
        editDetail = (EditText) findViewById(ResourceUtil.getId(mActivity, "edit_customer_detail"));
        editPhone = (EditText) findViewById(ResourceUtil.getId(mActivity, "edit_customer_phone"));
        editEmail = (EditText) findViewById(ResourceUtil.getId(mActivity, "edit_customer_email"));
        editRoleName = (TextView) findViewById(ResourceUtil.getId(mActivity,
                "edit_customer_role_name"));
        editServerNo = (TextView) findViewById(ResourceUtil.getId(mActivity,
                "edit_customer_server_no"));
        spinnerMain = (Spinner) findViewById(ResourceUtil
                .getId(mActivity, "spinner_customer_main"));
        spinnerSub = (Spinner) findViewById(ResourceUtil.getId(mActivity, "spinner_customer_sub"));
        btnCelarContent = (Button) findViewById(ResourceUtil.getId(mActivity,
                "btn_costomer_clear_content"));
        btnSendContent = (Button) findViewById(ResourceUtil.getId(mActivity,
                "btn_costomer_comiit_content"));

        // Page Two
        listMainView = (ExpandableListView) findViewById(ResourceUtil.getId(mActivity,
                "custom_answer_expanlist"));
        tvHasnoData = (TextView) findViewById(ResourceUtil.getId(mActivity,
                "tv_customer_has_no_data"));

        btnCelarContent.setOnClickListener(this);
        btnSendContent.setOnClickListener(this);
        iBack.setOnClickListener(this);
        topIcon.setOnClickListener(this);
        btnAddQuestion.setOnClickListener(this);
        btnGetHistory.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Role name and server id come from the GBSdkAPI singleton rather than from user input.
        // They are read back when sending, and checkParames validates them like the typed fields.
        editRoleName.setText(GBSdkAPI.getInstance().roleName);
        editServerNo.setText(GBSdkAPI.getInstance().serverId);
        // Must run after the spinners are looked up, because it sets adapters and listeners on
        // both of them.
        spinnerEvent();
    }

    @Override
    public void onClick(View view) {
        if (view == iBack) {
            finish();
        } else if (view == topIcon) {
            // The top icon has no action.
        } else if (view == btnAddQuestion) {
            btnAddQuestion.setBackgroundResource(ResourceUtil.getDrawableId(mActivity,
                    "gameboss_customer_button_select"));
            btnGetHistory.setBackgroundResource(ResourceUtil.getDrawableId(mActivity,
                    "gameboss_customer_button_common"));
            layOnline.setVisibility(View.VISIBLE);
            listMainView.setVisibility(View.GONE);
        } else if (view == btnGetHistory) {
            // The request runs asynchronously, so the list and the no-data text are shown or
            // hidden in the fetchAnswer callback, not here.
            fetchAnswer();
            btnAddQuestion.setBackgroundResource(ResourceUtil.getDrawableId(mActivity,
                    "gameboss_customer_button_common"));
            btnGetHistory.setBackgroundResource(ResourceUtil.getDrawableId(mActivity,
                    "gameboss_customer_button_select"));
            layOnline.setVisibility(View.GONE);
        } else if (view == btnCelarContent) {
            celarContent();
        } else if (view == btnSendContent) {
            // The dialog is shown before validation and dismissed at once if a check fails. On
            // success, sendContent's callbacks dismiss it.
            progressDialog.show();
            if (checkParames()) {
                sendContent();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Copies the trimmed field values into a QuestionBean, then flattens it through
     * getQuestionsParames into the POST body. eventID is turned into a string by appending an
     * empty string.
     */
    private void sendContent() {
        QuestionBean questionBean = new QuestionBean();
        questionBean.setAcctel(editPhone.getText().toString().trim());
        questionBean.setRegion("tw");
        questionBean.setChaName(editRoleName.getText().toString().trim());
        questionBean.setContent(editDetail.getText().toString().trim());
        questionBean.setEventGroupId(eventID + "");
        questionBean.setSendEmail(editEmail.getText().toString().trim());
        questionBean.setSubject(editSubject.getText().toString().trim());
        questionBean.setServerId(editServerNo.getText().toString().trim());
        // The URL embeds the gameCode from GBHttpHelper.
        String url = "https://api.service.example/o/customer/products/"
                + GBHttpHelper.getInstance().gameCode + "/questions/" + 1 + "/comments";
        IGBNetCallback igbNetCallback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {
                // Both callbacks dismiss the dialog first, so the non-cancelable dialog never
                // stays on screen after a reply.
                progressDialog.dismiss();
                Map<String, Object> map = Json2ObjectUtil.parserToMap(response);
                if (map != null) {
                    // The server returns "1000" for success. Any other code, or a body that does
                    // not parse to a map, counts as a failure and leaves the form filled so the
                    // user can try again.
                    if (map.get("code").toString().equals("1000")) {
                        Toast.makeText(mActivity, "上傳成功！", Toast.LENGTH_SHORT).show();
                        celarContent();
                    } else {
                        Toast.makeText(mActivity, "上傳失敗！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mActivity, "上傳失敗！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(mActivity, "上傳失敗，異常！", Toast.LENGTH_SHORT).show();
            }
        };
        GBInternetEngine.getIntance(mActivity).addPostTask(url, getQuestionsParames(questionBean),
                igbNetCallback);
    }

    /**
     * The keys are the field names the server expects. Region is always "tw", and the access token
     * comes from gbHttpHelper rather than from the bean.
     */
    private Map<String, String> getQuestionsParames(QuestionBean bean) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Subject", bean.getSubject());
        map.put("Content", bean.getContent());
        map.put("region", "tw");
        map.put("AccTel", bean.getAcctel());
        map.put("SendEmail", bean.getSendEmail());
        map.put("ServerID", bean.getServerId());
        map.put("ChaName", bean.getChaName());
        map.put("EventGroupID", bean.getEventGroupId());
        map.put("access_token", gbHttpHelper.accessToken);
        return map;
    }

    /**
     * Builds a message dialog from a custom layout. show() comes before getWindow().setContentView
     * so the custom layout replaces the content of the window the dialog has just created. The
     * title and message come from string resources.
     */
    private void createDialogCustomer() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(ResourceUtil.getLayoutId(mActivity,
                "gameboss_customer_dialog_message"));
        TextView tvTitle = (TextView) window.findViewById(ResourceUtil.getId(mActivity,
                "tv_custome_dialog_title"));
        tvTitle.setText(this.getString(ResourceUtil.getStringId(mActivity, "gb_customer_detail")));
        TextView tvMessage = (TextView) window.findViewById(ResourceUtil.getId(mActivity,
                "tv_custome_dialog_message"));
        tvMessage.setText(this.getString(ResourceUtil.getStringId(mActivity,
                "gb_customer_dialog_message")));
    }

    /**
     * Clears only the typed fields. Role name and server id stay, since they come from the SDK.
     */
    private void celarContent() {
        editSubject.setText("");
        editDetail.setText("");
        editEmail.setText("");
        editPhone.setText("");
        spinnerMain.setSelection(0);
        spinnerSub.setSelection(0);
        // Setting eventID to 1 and mainPosition to 0 matches the 0/0 spinner selection, so the
        // state agrees with the spinners even before their listeners fire.
        eventID = 1;
        mainPosition = 0;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing the toast for that field.
     * The server number must also pass checkDigit and the email must pass isEmail. The phone field
     * is never checked.
     */
    private boolean checkParames() {
        if (StringUtil.checkNothing(editSubject.getText().toString())) {
            CustomerToast.showToast(mActivity,
                    ResourceUtil.getStringId(mActivity, "gb_customer_paramer_error_subject"));
            return false;
        } else if (StringUtil.checkNothing(editServerNo.getText().toString())) {
            CustomerToast.showToast(mActivity,
                    ResourceUtil.getStringId(mActivity, "gb_customer_paramer_error_serverno"));
            return false;
        } else if (!StringUtil.checkDigit(editServerNo.getText().toString().trim())) {
            CustomerToast.showToast(mActivity,ResourceUtil.getStringId(mActivity, "gameboss_service_no_error"));
            return false;
        }else if (StringUtil.checkNothing(editRoleName.getText().toString())) {
            CustomerToast.showToast(mActivity,
                    ResourceUtil.getStringId(mActivity, "gb_customer_paramer_error_role"));
            return false;
        } else if (StringUtil.checkNothing(editDetail.getText().toString())) {
            CustomerToast.showToast(mActivity,
                    ResourceUtil.getStringId(mActivity, "gb_customer_paramer_error_detail"));
            return false;
        }else if (!StringUtil.isEmail(editEmail.getText().toString().trim())) {
            CustomerToast.showToast(mActivity,ResourceUtil.getStringId(mActivity, "gameboss_mail_error"));
            return false;
        }
        return true;
    }

    /**
     * The main spinner shows listMain. The sub spinner starts on listUser so that it matches main
     * position 0 before any selection event arrives.
     */
    private void spinnerEvent() {
        // Both spinners use the same item layout.
        spinnerMain.setAdapter(new ArrayAdapter<String>(this, ResourceUtil.getLayoutId(mActivity,
                "game_boss_spinner_item"), listMain));
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
                ResourceUtil.getLayoutId(mActivity, "game_boss_spinner_item"), listUser);
        spinnerSub.setAdapter(mAdapter);
        spinnerMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mainPosition is stored before the sub adapter is swapped, so the sub listener
                // maps its position with the new category.
                mainPosition = position;
                // The cases follow the order of listMain. A fresh adapter each time returns the
                // sub spinner to its first item.
                switch (position) {
                    case 0:
                        spinnerSub.setAdapter(new ArrayAdapter<String>(mActivity, ResourceUtil.getLayoutId(
                                mActivity, "game_boss_spinner_item"), listUser));
                        break;
                    case 1:
                        spinnerSub.setAdapter(new ArrayAdapter<String>(mActivity, ResourceUtil.getLayoutId(
                                mActivity, "game_boss_spinner_item"), listPay));
                        break;
                    case 2:
                        spinnerSub.setAdapter(new ArrayAdapter<String>(mActivity, ResourceUtil.getLayoutId(
                                mActivity, "game_boss_spinner_item"), listGame));
                        break;
                    case 3:
                        spinnerSub.setAdapter(new ArrayAdapter<String>(mActivity, ResourceUtil.getLayoutId(
                                mActivity, "game_boss_spinner_item"), listBug));
                        break;
                    case 4:
                        spinnerSub.setAdapter(new ArrayAdapter<String>(mActivity, ResourceUtil.getLayoutId(
                                mActivity, "game_boss_spinner_item"), listSuggest));
                        break;
                    case 5:
                        spinnerSub.setAdapter(new ArrayAdapter<String>(mActivity, ResourceUtil.getLayoutId(
                                mActivity, "game_boss_spinner_item"), listOther));
                        break;
                    case 6:
                        spinnerSub.setAdapter(new ArrayAdapter<String>(mActivity, ResourceUtil.getLayoutId(
                                mActivity, "game_boss_spinner_item"), listAction));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mainPosition = 0;
            }
        });
        spinnerSub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Two-level mapping from (mainPosition, position) to a 1-based index into
                // listTotle. Example: main 2 with sub 2 gives 17, and fetchAnswer later turns 17
                // back into listTotle.get(16). A position with no case leaves eventID unchanged.
                switch (mainPosition) {
                    case 0:
                        switch (position) {
                            case 0:
                                eventID = 1;
                                break;
                            case 1:
                                eventID = 2;
                                break;
                            case 2:
                                eventID = 3;
                                break;
                            case 3:
                                eventID = 4;
                                break;
                            case 4:
                                eventID = 10;
                                break;
                        }
                        break;
                    case 1:
                        switch (position) {
                            case 0:
                                eventID = 5;
                                break;
                            case 1:
                                eventID = 6;
                                break;
                            case 2:
                                eventID = 7;
                                break;
                            case 3:
                                eventID = 8;
                                break;
                            case 4:
                                eventID = 9;
                                break;
                        }
                        break;
                    case 2:
                        switch (position) {
                            case 0:
                                eventID = 11;
                                break;
                            case 1:
                                eventID = 12;
                                break;
                            case 2:
                                eventID = 17;
                                break;
                        }
                        break;
                    // Categories with a single sub topic ignore the sub position.
                    case 3:
                        eventID = 14;
                        break;
                    case 4:
                        eventID = 15;
                        break;
                    case 5:
                        eventID = 16;
                        break;
                    case 6:
                        eventID = 13;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the id for the first sub topic.
                eventID = 1;
            }

        });

    }

    /**
     * Fills the list with the generated entries from testData. setGroupIndicator(null) hides the
     * expand arrows, and every group is expanded so replies show without a tap.
     */
    private void initAnswer() {
        mAdapter = new AnswerAdapter(testData());
        listMainView.setAdapter(mAdapter);
        listMainView.setGroupIndicator(null);
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            listMainView.expandGroup(i);
        }
    }

    /**
     * Sends a GET with the access token and a limit of 10. The callback parses the reply into
     * AnswerBean groups and swaps the list adapter.
     */
    public void fetchAnswer() {
        progressDialog.show();
        String url = "https://api.service.example/o/customer/products/" + gbHttpHelper.gameCode
                + "/questions";
        IGBNetCallback igbNetCallback = new IGBNetCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    Map<String, Object> map = Json2ObjectUtil.parserToMap(response);
                    GBLog.i("fetchAnswer--->" + map);
                    if (map != null) {
                        List<AnswerBean> listBean = new ArrayList<AnswerBean>();
                        if (map.get("code").toString().equals("1000")) {
                            // "page" holds an object whose "data" field is the array of questions.
                            // Each level is re-parsed from its string form.
                            JSONObject jsonObject = new JSONObject(map.get("page").toString());
                            JSONArray dataArry = new JSONArray(jsonObject.optString("data"));
                            // An empty page hides the list, shows the no-data text and returns
                            // before the adapter is replaced, so the previous adapter stays
                            // attached.
                            if (dataArry.length() == 0) {
                                isHasData = false;
                                listMainView.setVisibility(View.GONE);
                                tvHasnoData.setVisibility(View.VISIBLE);
                                return;
                            }
                            isHasData = true;
                            listMainView.setVisibility(View.VISIBLE);
                            tvHasnoData.setVisibility(View.GONE);
                            for (int i = 0; i < dataArry.length(); i++) {
                                AnswerBean bean = new AnswerBean();
                                JSONObject tempObj = (JSONObject) dataArry.get(i);
                                bean.setGamename(tempObj.optString("GameName"));
                                // EventGroupID values 1 to 17 map to listTotle entries. A missing
                                // id makes optInt return 0, so get(-1) throws; the catch below
                                // handles it and shows a toast.
                                bean.setType(listTotle.get(tempObj.optInt("EventGroupID") - 1));
                                bean.setSubject(tempObj.optString("Subject"));
                                bean.setTime(tempObj.optString("CreateDate"));
                                // "content" is the array of replies to this question.
                                JSONArray itemArry = new JSONArray(tempObj.optString("content"));
                                List<AnswerItem> listItem = new ArrayList<AnswerItem>();
                                for (int j = 0; j < itemArry.length(); j++) {
                                    AnswerItem item = new AnswerItem();
                                    JSONObject itemObj = (JSONObject) itemArry.get(j);
                                    item.setContent(itemObj.optString("Content"));
                                    item.setNid(itemObj.optString("nid"));
                                    item.setTime(itemObj.optString("CreateDate"));
                                    // Flag drives the child row background in getChildView.
                                    item.setFlag(itemObj.optInt("Flag"));
                                    listItem.add(item);
                                }
                                bean.setListAnswer(listItem);
                                listBean.add(bean);
                            }
                        }
                        // A code other than 1000 leaves listBean empty, so the list is replaced
                        // with an empty one.
                        mAdapter = new AnswerAdapter(listBean);

                        listMainView.setAdapter(mAdapter);
                        listMainView.setGroupIndicator(null);
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            listMainView.expandGroup(i);
                        }
                    } else {
                        Toast.makeText(mActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, "获取数据类型异常", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                progressDialog.dismiss();
                volleyError.printStackTrace();
                Toast.makeText(mActivity, "获取数据异常", Toast.LENGTH_SHORT).show();
            }
        };

        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", gbHttpHelper.accessToken);
        map.put("limit", "10");
        GBInternetEngine.getIntance(mActivity).addGetTask(url, map, igbNetCallback);
    }

    /**
     * Builds 20 groups of 5 replies each, all typed as listTotle.get(0). In each group the first
     * reply has flag 0 and the other four have flag 1.
     */
    private List<AnswerBean> testData() {
        List<AnswerBean> listBean = new ArrayList<AnswerBean>();
        for (int i = 0; i < 20; i++) {
            AnswerBean bean = new AnswerBean();
            bean.setSubject("主题");
            bean.setCode("1000");
            bean.setGamename("测试游戏名称");
            bean.setTime("time2.000000");
            bean.setType(listTotle.get(0));
            List<AnswerItem> listItem = new ArrayList<AnswerItem>();
            for (int j = 0; j < 5; j++) {
                AnswerItem item = new AnswerItem();
                item.setTime("answer time 456");
                item.setContent("content12313");
                if (j == 0) {
                    item.setFlag(0);
                } else {
                    item.setFlag(1);
                }
                item.setNid("uid:13213245656");
                listItem.add(item);
            }
            bean.setListAnswer(listItem);
            listBean.add(bean);
        }
        return listBean;
    }

    /**
     * Caches a group row's views in the row's tag, so a reused row skips the findViewById calls.
     */
    public final class ParentViewHolder {
        public TextView gameName;
        public TextView titleAndType;
        public TextView time;
    }

    public final class ChildViewHolder {
        public TextView content;
        public TextView time;
        public TextView customerId;
        public RelativeLayout layItem;
    }

    /**
     * Groups are AnswerBean questions, and children are the AnswerItem replies in each bean's
     * listAnswer. Group and child ids are simply their positions.
     */
    class AnswerAdapter extends BaseExpandableListAdapter {

        private List<AnswerBean> mData;
        private LayoutInflater mInflater;

        public AnswerAdapter(List<AnswerBean> mData) {
            this.mData = mData;
            mInflater = LayoutInflater.from(CustomerActivity.this);
        }

        @Override
        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each bean must carry a non-null reply list. fetchAnswer and testData set one on
            // every bean they build.
            return mData.get(groupPosition).getListAnswer().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).getListAnswer().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            ParentViewHolder holder = null;
            // A null convertView means a new row: inflate it and store its holder. Otherwise the
            // stored holder is reused.
            if (convertView == null) {
                holder = new ParentViewHolder();
                convertView = mInflater.inflate(ResourceUtil.getLayoutId(mActivity,
                        "gameboss_answer_totle_item"), null);
                holder.gameName = (TextView) convertView.findViewById(ResourceUtil.getId(
                        mActivity, "tv_custom_answer_game_name"));
                holder.time = (TextView) convertView.findViewById(ResourceUtil.getId(mActivity,
                        "tv_custom_answer_time"));
                holder.titleAndType = (TextView) convertView.findViewById(ResourceUtil.getId(
                        mActivity, "tv_custom_answer_type_suject"));
                convertView.setTag(holder);
            } else {
                holder = (ParentViewHolder) convertView.getTag();
            }
            holder.gameName.setText(mData.get(groupPosition).getGamename());
            // Shows the topic label and the subject joined by a full-width colon.
            holder.titleAndType.setText(mData.get(groupPosition).getType() + "："
                    + mData.get(groupPosition).getSubject());
            holder.time.setText(mData.get(groupPosition).getTime());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // holder starts null, so every call inflates a new row and convertView is not reused.
            ChildViewHolder holder = null;
            View view = null;
            if (holder == null) {
                holder = new ChildViewHolder();
                view = mInflater.inflate(
                        ResourceUtil.getLayoutId(mActivity, "gameboss_answer_sub_item"),
                        null);
                holder.content = (TextView) view.findViewById(ResourceUtil.getId(mActivity,
                        "tv_custom_answer_content"));
                holder.time = (TextView) view.findViewById(ResourceUtil.getId(mActivity,
                        "tv_customer_answer_time"));
                holder.customerId = (TextView) view.findViewById(ResourceUtil.getId(mActivity,
                        "tv_customer_id"));
                holder.layItem = (RelativeLayout) view.findViewById(ResourceUtil.getId(mActivity,
                        "lay_customer_sub_item"));
                view.setTag(holder);
            }
            // Html.fromHtml renders any markup in the reply text.
            holder.content.setText(Html.fromHtml(mData.get(groupPosition).getListAnswer()
                    .get(childPosition).getContent()));
            holder.time
                    .setText(mData.get(groupPosition).getListAnswer().get(childPosition).getTime());
            holder.customerId.setText(mData.get(groupPosition).getListAnswer().get(childPosition)
                    .getNid());
            // Rows with flag 1 get a light background. Other rows keep the layout's background,
            // since each call builds a new view.
            if (mData.get(groupPosition).getListAnswer().get(childPosition).getFlag() == 1) {
                holder.layItem.setBackgroundColor(Color.parseColor("#fffff0"));
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
