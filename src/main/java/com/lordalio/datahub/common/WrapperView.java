package com.lordalio.datahub.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

//this adds support for either header or dividers, but not both. 
//need some additional logic in getView and drawChild and related to handle both.

public class WrapperView extends ViewGroup{

	/**
	 * Either a header or a divider is shown above _item, never both; a non-null header suppresses
	 * the divider in measure, layout and draw.
	 */
	public View _header;
	public View _item;
	Drawable _divider;
	int _dividerHeight;

	/**
	 * Top of _item inside the wrapper: the header height, the divider height or 0, set in
	 * onLayout.
	 */
	int _itemTop;;

	public WrapperView(Context c){
		super(c);        
	}

	public boolean hasHeader(){
		return _header!=null;
	}

	public View getItem(){
		return _item;
	}

	public View getHeader(){
		return _header;
	}

	/*
    recycle the views loaded by adapter.getView() into the WrapperView
     */
	public void update(View item,View header,Drawable divider,int dividerHeight){
        // Measure, layout and draw all dereference _item without checks.
        if (item == null) {
            throw new NullPointerException("List view item must not be null.");
        }
        //if a different item gets loaded, remove and replace
        if (_item!=item) {
            removeView(_item);
            _item = item;
            ViewParent parent = item.getParent();
            // addView throws if the child still has another parent, so it is detached first.
            if (parent != null && parent != this && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(item);
            }
            addView(item);
        }
        //if the header changes, remove and replace
        if (_header!=header) {
            if (_header!=null){
            	removeView(_header);
            }
            _header = header;
            if (header!=null){
            	addView(header);
            }
        }
        //if the divider changes, invalidate
        if(_divider!=divider){
            _divider = divider;
            _dividerHeight = dividerHeight;
            invalidate();
        }
    }

	@Override
	/*
    this might need to become more logic depending on # params and what combination we need
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width is always forced to an exact size, whatever mode the parent passed.
        final int widthMode = MeasureSpec.EXACTLY;
        final int widthSpec = MeasureSpec.makeMeasureSpec(width, widthMode);

        int h=0;
        if(_header!=null){
            final ViewGroup.LayoutParams l = _header.getLayoutParams();
            if(l!=null && l.height>0){
                _header.measure(widthSpec,
                        MeasureSpec.makeMeasureSpec(l.height, MeasureSpec.EXACTLY));
            }else{
                _header.measure(widthSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            }
            h+=_header.getMeasuredHeight();
        }else{
        	//if there is a divider, we span the entire view with the divider,
        	//but if the item is hidden we don't see it.
        	if(_divider!=null && _item.getVisibility()!= View.GONE){
        		h+=_dividerHeight;
        	}
        }
        final ViewGroup.LayoutParams l = _item.getLayoutParams();
        //if item is hidden, ie from removal, we make it 0 height.
        if(_item.getVisibility()== View.GONE){
        	// A gone item adds no height, so without a header the wrapper measures 0 high.
        	_item.measure(widthSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.EXACTLY));
        }else if(l!=null && l.height>=0){
            _item.measure(widthSpec,MeasureSpec.makeMeasureSpec(l.height, MeasureSpec.EXACTLY));
            h = h+_item.getMeasuredHeight();
        }else{
        	_item.measure(widthSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        	h = h+_item.getMeasuredHeight();
        }
        setMeasuredDimension(width,h);
    }


	protected void onLayout (boolean changed, int l, int t, int r, int b){
		final int width = this.getWidth();
        final int height = this.getHeight();
        //header will be at top
        if(_header!=null){
        	final int headerHeight = _header.getMeasuredHeight();
            _header.layout(0,0,width,headerHeight);
            _itemTop = headerHeight;
            _item.layout(0,_itemTop,width,height);
        }
        //divider will start item (dividers+headers don't currently work
        //together, tho no reason why couldn't show a header section divider
        //like ios, if the two section headers were adjacent)
        else{
        	if(_divider!=null){
        		_divider.setBounds(0,0,width,_dividerHeight);
        		_itemTop=_dividerHeight;
        		_item.layout(0,_itemTop,width,height);
        	}else{
        		_itemTop=0;
        		_item.layout(0,0,width,height);
        	}
        }
	}

	protected void dispatchDraw (Canvas canvas){
		super.dispatchDraw(canvas);
		//if there is a header, just draw header and get out.
		if(_header!=null){
			return;
		}else{
			if(_divider!=null && _item.getVisibility()!= View.GONE){
				// Below API 11 the canvas is clipped to the divider strip before drawing.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
					canvas.clipRect(0,0,this.getWidth(),_dividerHeight);
				}
				_divider.draw(canvas);
			}
		}
	}
}
