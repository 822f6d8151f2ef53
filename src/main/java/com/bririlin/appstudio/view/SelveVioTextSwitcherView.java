package com.bririlin.appstudio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bririlin.appstudio.core.R;

import java.util.ArrayList;

/*
 *
 *	This class represents a String array selector/picker
 * 	when tapped/pressed it will cycle through all the items by loops
 *
 *  It is a ViewSwitcher with two TextViews to allow animation between items
 *
 *  It doesnt have access to DB itself in order to give total freedom to populate the selectable data
 *  Also the text may be displayed in different fonts, style, colour, format
 *
 *  The model type is String array
 *
 */
public class SelveVioTextSwitcherView extends TextSwitcher
{
    private ClickListener mClickListener;

    /**
     * Must be set through setOptions before any click or position call, otherwise those calls
     * throw.
     */
    private	ArrayList<String> mOptions;
    /**
     * Index into mOptions; setPosition does no range check, so callers keep it valid.
     */
    private int mCurrentIndex=0;

    public SelveVioTextSwitcherView(Context context)
    {
        super(context);
        initialise();
    }

    public SelveVioTextSwitcherView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialise();
    }

    private void initialise()
    {
        Animation in = AnimationUtils.loadAnimation(getContext(),R.anim.selvevio_textswitcher_switch_in);
        Animation out = AnimationUtils.loadAnimation(getContext(),R.anim.selvevio_textswitcher_switch_out);

        setInAnimation(in);
        setOutAnimation(out);

        // Set the ViewFactory of the TextSwitcher that will create TextView object when asked
        setFactory(new ViewSwitcher.ViewFactory()
        {
            public View makeView()
            {
                // create new TextView
                TextView t = new TextView(getContext());

                // return the TextView
                return t;
            }
        });

        // set the click listener for the TextSwitcher
        this.setClickable(true);
        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                click();
            }
        });

    }


     /**
      * Wraps from the last option back to the first; an empty option list throws.
      */
     public void click(){
        if(mCurrentIndex==mOptions.size()-1){
            mCurrentIndex=0;
            setText(mOptions.get(mCurrentIndex));
        }else{
            // setText animates the change, while setPosition uses setCurrentText, which switches
            // with no animation.
            setText(mOptions.get(++mCurrentIndex));
        }

        if(mClickListener!=null){
            mClickListener.onClickListener(mCurrentIndex, mOptions.get(mCurrentIndex));
        }
    }

    public String getCurrentItem(){
        return mOptions.get(mCurrentIndex);
    }

    public void setOptions(ArrayList<String> vals){
        mOptions = vals;
    }


   @Override
   public void reset(){
       setPosition(0);
   }

    public void setSelection(int selected){
        setPosition(selected);
    }


    public void setPosition(int position){
        mCurrentIndex = position;
        setCurrentText(mOptions.get(mCurrentIndex));
    }

    /*
        Set the style of the text display for this HC drop down control
    */
    public void setTextView(final int layout){
        // Old TextViews are dropped so the new factory's layout is used for both switcher
        // children.
        removeAllViews();
        setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated with no parent, so layout params from the layout's root are ignored.
                TextView textView = (TextView)inflater.inflate(layout, null);
                return textView;
            }
        });
    }


    public void setOnClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public static interface ClickListener {
        public void onClickListener(int currentIndex, String display);
    }
}
