/*
 * Builds its two fields in code rather than from a layout. Both constructors go through init, and
 * callers read both fields at once with getText.
 */
package com.ralsadex.recipe.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralsadex.recipe.R;

/**
 * One input row of the add-food dialog: the food's name and, beside it, its dosage.
 */
public class FoodView extends LinearLayout {

    private EditText mNameEdit;
    private EditText mDosageEdit;

    public FoodView(Context context) {
        super(context);
        init(context);
    }

    public FoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates the children in order, so child 0 is the name field and child 1 the dosage field.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mNameEdit = new EditText(context);
        mNameEdit.setSingleLine(true);
        mNameEdit.setHint(R.string.food_view_name_hint);
        // The name gets twice the room of the dosage.
        addView(mNameEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));

        mDosageEdit = new EditText(context);
        mDosageEdit.setSingleLine(true);
        mDosageEdit.setHint(R.string.food_view_dosage_hint);
        addView(mDosageEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * @return {name, dosage}, each trimmed; an empty field gives "".
     */
    public String[] getText() {
        // A new array on each call; index 0 is the name and index 1 the dosage.
        return new String[] { mNameEdit.getText().toString().trim(),
                mDosageEdit.getText().toString().trim() };
    }
}
