/*
 * A search box built from the search_input layout: an EditText, a search button and a clear button
 * that shows only while the field holds text. A search starts from the keyboard's send or Enter
 * key, or from the search button. Either path hides the keyboard, stores the query in inputString
 * and passes it to the OnSearchKeyListener, or shows a toast when the query is empty. Only the
 * button path falls back to the field's hint when the text is empty. The TextWatcher callbacks
 * keep the clear button's visibility in step with the text, and each padding setter changes one
 * side of the inflated bar.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.framework.util.DeviceManager;
import com.ralsadex.recipe.R;
import com.ralsadex.recipe.app.AppApplication;

/**
 * @FileName:com.ralsadex.recipe.ui.widgets.SearchBar.java 
 *
 * @Desc: 搜索bar
 */
public class SearchBar extends RelativeLayout implements View.OnClickListener, TextWatcher {

	/**
	 * Fetched from the application context, so it doesn't depend on the context this view was
	 * built with.
	 */
	private InputMethodManager imm;
    private ImageButton searchBtn;
    private ImageButton deleteBtn;
    private EditText contentText;
    private RelativeLayout mContent;
    private Context mContext;
    private LayoutInflater mInflater;
    private RelativeLayout mBarView;
    /**
     * The last query read on a search, a keyboard action or a clear; getSearchText returns it.
     */
    private String inputString;
    private OnSearchKeyListener mOnSearchKeyListener;
    
    public interface OnSearchKeyListener{
        public void onKey(String text);
    }

    public SearchBar(Context context) {
        this(context, null);
    }
    
    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This two-argument constructor does all the setup; the three-argument one only calls super.
     */
    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The bar is inflated with no parent and then added with its own params, so it sits
        // horizontally centred with 5 dp above and below.
        mBarView = (RelativeLayout) mInflater.inflate(R.layout.search_input,null);
        mContent = (RelativeLayout) mBarView.findViewById(R.id.rlayout_content);
        
        imm = (InputMethodManager) AppApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        RelativeLayout.LayoutParams rl_lpara1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rl_lpara1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_lpara1.topMargin = DeviceManager.dip2px(mContext,5);
        rl_lpara1.bottomMargin = DeviceManager.dip2px(mContext,5);
        addView(mBarView,rl_lpara1);
        contentText = (EditText)mBarView.findViewById(R.id.search_edit);
        searchBtn = (ImageButton)mBarView.findViewById(R.id.searchBtn);
        deleteBtn = (ImageButton)mBarView.findViewById(R.id.searchDeleteBtn);
        searchBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        contentText.addTextChangedListener(this);
        contentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean enter = false;
				// The Enter key counts only on ACTION_DOWN, so one key press fires one search
				// rather than one each for down and up.
				if (actionId == EditorInfo.IME_ACTION_SEND ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    inputString = contentText.getText().toString();
					imm.hideSoftInputFromWindow(contentText.getWindowToken(),0);
                    // Unlike doSearch, this path doesn't fall back to the hint, so an empty field
                    // always shows the toast.
                    if(!StringUtils.isEmpty(inputString)) {
                        if(mOnSearchKeyListener != null)
                            mOnSearchKeyListener.onKey(inputString);
                    }else{
        				String str = mContext.getResources().getString(R.string.search_input_empty);
        				Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        			}
                    // Returning true marks the action as handled, so the editor skips its default
                    // behaviour.
                    enter = true;
                }
				return enter;
			}
		});
        // The clear button starts hidden because the field starts empty.
        deleteBtn.setVisibility(View.GONE);
    }

    public void setSearchKeyListener(OnSearchKeyListener listener){
        mOnSearchKeyListener = listener;
    }

    /**
     * Sets the field's hint, which doSearch also uses as a fallback query: with hint "soup" and an
     * empty field, tapping the search button sends "soup".
     */
    public void setSearchText(String hit){
        if (contentText != null) {
            contentText.setHint(hit);
        }
    }

    public String getSearchText(){
        // Returns "" before any search has run.
        return inputString == null? "": inputString;
    }

    private void doSearch(){
        inputString = contentText.getText().toString();
        // The hint is used only when the typed text is empty.
        if(StringUtils.isEmpty(inputString)){
            if(!StringUtils.isEmpty(contentText.getHint().toString())){
                inputString = contentText.getHint().toString();
            }
        }
        if(!StringUtils.isEmpty(inputString)) {
            if(mOnSearchKeyListener != null)
                mOnSearchKeyListener.onKey(inputString);
        }else{
            String str = mContext.getResources().getString(R.string.search_input_empty);
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        }
    }

    private void doDelete(){
        // The text is stored before clearing, so getSearchText afterwards returns the text that
        // was cleared.
        inputString = contentText.getText().toString();
        if(!StringUtils.isEmpty(inputString)){
            // setText("") also fires onTextChanged, which hides the clear button as well.
            contentText.setText("");
            deleteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.searchBtn:
                // The keyboard is hidden before the search runs, including when the query turns
                // out to be empty and a toast appears.
                imm.hideSoftInputFromWindow(contentText.getWindowToken(),0);
                doSearch();
                break;
            case R.id.searchDeleteBtn:
                doDelete();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String input = s.toString();
        // The clear button's visibility follows whether the text is empty by StringUtils.isEmpty.
        if(StringUtils.isEmpty(input)) {
            deleteBtn.setVisibility(View.GONE);
        }else{
            deleteBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setBottomPadding(int padding){
        // Each padding setter replaces one side and copies the current values of the other three.
        mBarView.setPadding(mBarView.getPaddingLeft(),mBarView.getPaddingTop(),mBarView.getPaddingRight(),padding);
    }

    public void setTopPadding(int padding){
        mBarView.setPadding(mBarView.getPaddingLeft(),padding,mBarView.getPaddingRight(),mBarView.getPaddingBottom());
    }

    public void setRightPadding(int padding){
        mBarView.setPadding(mBarView.getPaddingLeft(),mBarView.getPaddingTop(),padding,mBarView.getPaddingBottom());
    }

    public void setLeftPadding(int padding){
        mBarView.setPadding(padding,mBarView.getPaddingTop(),mBarView.getPaddingRight(),mBarView.getPaddingBottom());
    }
}
