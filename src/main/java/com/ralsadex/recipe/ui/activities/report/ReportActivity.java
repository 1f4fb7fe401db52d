package com.ralsadex.recipe.ui.activities.report;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.protocol.ReportProtocol;
import com.ralsadex.recipe.ui.activities.base.TitleBaseActivity;
import com.ralsadex.recipe.ui.adapters.ReportAdapter;
import com.ralsadex.recipe.ui.widgets.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 举报界面
 * 
 */
public class ReportActivity extends TitleBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private ReportAdapter mReportAdapter;
    private CustomProgressDialog mCustomProgressDialog;
    private ReportProtocol mReportProtocol;
    private String correlationId;
    private int correlationType;

    protected void onContentCreate(Bundle savedInstanceState, View rootView) {
        listView=(ListView) this.findViewById(R.id.list_view);
        mReportAdapter=new ReportAdapter(this);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(mReportAdapter); 
        listView.setOnItemClickListener(this);
        mCustomProgressDialog=new CustomProgressDialog(this);
        mReportProtocol=new ReportProtocol(callback);
        correlationId =this.getIntent().getStringExtra("correlationId");
        // Defaults to -1 when absent. It is sent as a string through StringUtils.toString.
        correlationType=this.getIntent().getIntExtra("correlationType", -1);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_report;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitleText(R.string.text_report);
        this.setTitleIcon(R.drawable.btn_back_selector);
        this.enableBack(true);
    }

    @Override
    protected int getRightLayout() {
        return R.layout.title_sent_layout;
    }

    @Override
    protected void onRightContentCreated(View rightView) {
        super.onRightContentCreated(rightView);
        Button recordBtn=(Button) rightView.findViewById(R.id.right_btn);
        recordBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                String content=getContent();
                // With no reason selected, getContent returns "", so nothing is sent.
                if(content==null||content.length()==0){
                    showTip(getString(R.string.report_sent_no_content));
                    return;
                }
                startProgressDialog();
                // getContent is rebuilt here; it gives the same string as the check above.
                mReportProtocol.content=getContent();
                mReportProtocol.correlationId = StringUtils.getString(correlationId);
                mReportProtocol.correlationType = StringUtils.toString(correlationType);
                mReportProtocol.send();
                MobclickAgent.onEvent(this, "report_Statistic");  // 统计，举报次数
                break;

            default:
                break;
        }
    }

     // 显示ProgressDialog
    private void startProgressDialog() {
        // Recreated when needed because stopProgressDialog nulls the field after dismissing it.
        if (mCustomProgressDialog == null) {
            mCustomProgressDialog = new CustomProgressDialog(this);
        }
        mCustomProgressDialog.setMessage(getString(R.string.tip_submiting));
        // The key-cancel callback does nothing, so the request already sent is not cancelled from
        // here.
        mCustomProgressDialog.setKeyCancelListener(new CustomProgressDialog.OnKeyCancelListener() {
            @Override
            public void onKeyCancelListener() {
            }
        });
        mCustomProgressDialog.show();
    }

     // 取消ProgressDialog
    private void stopProgressDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }
    
    /**
     * Joins the selected reasons in order, each followed by a comma. Selecting rows 0 and 2 gives
     * "r0,r2,". Assumes the adapter map holds keys 0..size-1 and report_reasons has at least that
     * many entries.
     */
    private String getContent(){
        StringBuffer buf=new StringBuffer();
        String[] reasons=getResources().getStringArray(R.array.report_reasons);
        HashMap<Integer, Boolean> map=mReportAdapter.getIsSelected();
        for(int i=0;i<map.size();i++){
            if(map.get(i)){
                buf.append(reasons[i]);
                buf.append(",");
            }
        }
        return buf.toString();
    }
    
    IProviderCallback<String> callback = new IProviderCallback<String>() {

        @Override
        public void onSuccess(String obj) {
            stopProgressDialog();
            // Only the reply "0" counts as success. Any other reply keeps the page open so the
            // user can resend.
            if(obj.equals("0")){
                showTip(getString(R.string.report_sent_success));
                finish();
            }
            else{
                showTip(getString(R.string.report_sent_fail));
                
            }
                
        }

        @Override
        public void onCancel() {
            stopProgressDialog();
        }

        @Override
        public void onFailed(int code, String msg, Object obj) {
            stopProgressDialog();
            showTip(getString(R.string.report_sent_fail));
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the row's selection in the adapter's map, which getContent reads.
        mReportAdapter.setCheck(position);
    }
    
}
