/*
 * A compound button that inflates button_view into itself and styles its texts, height, width,
 * margins, padding and rounded GradientDrawable background from bv_* XML attributes. Clicks on the
 * root layout go to a ButtonClickListener given this view. notifyCallback runs the SimpleAction
 * stored by setCallback. The public setters look up the child views by id on every call and change
 * them after construction.
 */
package com.telrodor.gamebooster.GUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.eventbus.EventPoster;

public class ButtonView extends RelativeLayout {
	
	private Context context = null;
	private EventPoster listener = null;
	private SimpleAction callback = null;
	
	/**
	 * Stroke width and color are kept together because setStroke needs both. Each stroke attribute
	 * reapplies both with the latest other value, so neither is lost whatever order the attributes
	 * come in.
	 */
	private int strokeWidth = 0;
	private int strokeColor = Color.WHITE;
	private int buttonWidth = -1;
	/**
	 * 1 marks the background color as unset. Any stored value of exactly 1 is replaced by the
	 * BUTTONBACKGROUND resource after parsing.
	 */
	private int backgroundColor = 1;

	public ButtonView(Context context) {
		// A null attrs skips all attribute handling, so the background keeps the color from the
		// layout.
		this(context, null);
	}
	
	public ButtonView(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is ignored.
		this(context, attrs);
	}
	
	public ButtonView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		this.context = context;
		
		// init the view
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated children reachable through findViewById below.
		inflater.inflate(R.layout.button_view, this, true);
		
		if (attrs != null) {

			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonView, 0, 0);
			
			TextView textViewButtonText = (TextView) findViewById(R.id.textView_btn_text);
			TextView textViewDetailText = (TextView) findViewById(R.id.textView_btn_detailtext);
			RelativeLayout relLayoutRoot = (RelativeLayout) findViewById(R.id.relLayout_btn_root);
			LinearLayout relLayoutTextHolder = (LinearLayout) findViewById(R.id.relLayout_btn_textholder);
			
			GradientDrawable shape = null;
			
			if (relLayoutRoot != null) {
				
				Drawable background = relLayoutRoot.getBackground();
				// Only a GradientDrawable background can be recolored. With any other background,
				// the color, corner and stroke attributes are ignored.
				shape = background instanceof GradientDrawable ? (GradientDrawable)background : null;
				
				relLayoutRoot.setOnClickListener(new ButtonClickListener(this));
			}
			
			// getIndexCount walks only the attributes actually given in XML, in the order
			// TypedArray returns them.
			int N = a.getIndexCount();
		    for (int i = 0; i < N; ++i) {
		      
		    	int attr = a.getIndex(i);
		        
		        switch(attr) {
		        
		        	case R.styleable.ButtonView_bv_text:
		        		setTextSafe(textViewButtonText, a.getString(attr));
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_detailText:
		        		setTextSafe(textViewDetailText, a.getString(attr));
		        		// The detail line stays hidden until a detail text is supplied.
		        		if (textViewDetailText != null) {
		        			textViewDetailText.setVisibility(View.VISIBLE);
		        		}
		        		break;
		        	
		        	case R.styleable.ButtonView_bv_textColor:
		        		if (textViewButtonText != null) {
		        			textViewButtonText.setTextColor(a.getInteger(attr, Color.WHITE));
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_detailTextColor:
		        		if (textViewDetailText != null) {
		        			textViewDetailText.setTextColor(a.getInteger(attr, Color.WHITE));
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_textSize:
		        		if (textViewButtonText != null) {
		        			// getDimensionPixelSize already converts to pixels, so the size is set
		        			// in COMPLEX_UNIT_PX to avoid a second scaling.
		        			textViewButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(attr, 10));
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_detailTextSize:
		        		if (textViewDetailText != null) {
		        			textViewDetailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(attr, 10));
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_buttonHeight:
		        		if (relLayoutRoot != null) {
		        			setViewHeight(relLayoutRoot, a.getDimensionPixelSize(attr, 60));
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_buttonWidth:
		        		
		        		if (relLayoutRoot != null) {
		        		
		        			// A negative width (default -1) means wrap content with
		        			// button_border_left_right side padding. Any other value fixes the
		        			// width and drops the padding. bv_textPadding also sets it, so
		        			// whichever index is read later wins.
		        			this.buttonWidth = a.getDimensionPixelSize(attr, -1);

			        		if (this.buttonWidth >= 0) {
			        			
			        			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)relLayoutRoot.getLayoutParams();
			    				layoutParams.width = this.buttonWidth;
			    				relLayoutRoot.setLayoutParams(layoutParams);
			    				
			    				if (relLayoutTextHolder != null) {
				    				relLayoutTextHolder.setPadding(0, 0, 0, 0);
			    				}
			        		}
			        		else {
			        			
			        			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)relLayoutRoot.getLayoutParams();
			    				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			    				relLayoutRoot.setLayoutParams(layoutParams);
			    				
			    				int padding = getResources().getDimensionPixelSize(R.dimen.button_border_left_right);
			    				
			    				if (relLayoutTextHolder != null) {
				    				relLayoutTextHolder.setPadding(padding, 0, padding, 0);
			    				}
			        		}
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_buttonMargin:
		        		if (relLayoutRoot != null) {
			        		int margin = a.getDimensionPixelSize(attr, 0);
			        		
			        		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)relLayoutRoot.getLayoutParams();
			        		// Only left and right margins are set. Top and bottom are forced to 0.
			        		layoutParams.setMargins(margin, 0, margin, 0);
			        		relLayoutRoot.setLayoutParams(layoutParams);
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_textPadding:
		        		if (relLayoutTextHolder != null) {
			        		int padding = a.getDimensionPixelSize(attr, 0);
			        		relLayoutTextHolder.setPadding(padding, 0, padding, 0);
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_backgroundColor:
		        		
		        		this.backgroundColor = a.getInteger(attr, 1);
		        		if (shape != null) {
			        		shape.setColor(this.backgroundColor);
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_cornerRadius:
		        		
		        		if (shape != null) {
			        		// The radius is read as a plain float with default 4 and passed to
			        		// setCornerRadius unconverted.
			        		float cornerRadius = a.getFloat(attr, 4);
			        		shape.setCornerRadius(cornerRadius);
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_strokeWidth:
		        		
		        		if (shape != null) {
			        		this.strokeWidth = a.getInteger(attr, 0);
			        		shape.setStroke(this.strokeWidth, this.strokeColor);
			        		// relLayoutRoot is non-null here because shape can only come from its
			        		// background.
			        		relLayoutRoot.invalidate();
		        		}
		        		break;
		        		
		        	case R.styleable.ButtonView_bv_strokeColor:
		        		
		        		if (shape != null) {
			        		this.strokeColor = a.getInteger(attr, Color.WHITE);
			        		shape.setStroke(this.strokeWidth, this.strokeColor);
			        		relLayoutRoot.invalidate();
		        		}
		        		break;
		        }
		    }
		    
		    // Falls back to the resource color only if bv_backgroundColor never stored a value other than 1.
		    if ((shape != null) && (this.backgroundColor == 1)) {
		    	
		    	this.backgroundColor = TelrodorApp.getContext().getResources().getColor(R.color.BUTTONBACKGROUND);
		    	shape.setColor(this.backgroundColor);
		    }

		    // The TypedArray must be recycled once every attribute has been read.
		    a.recycle();
		}
	}
	
	public void setCallback(SimpleAction callback) {
		
		this.callback = callback;
	}
	
	public void setButtonColor(int color) {
		
		// Only values below 1 are applied. Color ints with a high alpha byte are negative, so
		// 0xFFFF0000 passes, while 0x40FF0000 is positive and is ignored.
		if (color < 1) {
			
			RelativeLayout relLayoutRoot = (RelativeLayout) findViewById(R.id.relLayout_btn_root);
			if (relLayoutRoot != null) {
				
				// The cast requires the root background to be a GradientDrawable.
				GradientDrawable shape = (GradientDrawable)relLayoutRoot.getBackground();
				if (shape != null) {
					
					shape.setColor(color);
				}
			}
		}
	}
	
	public String getText() {
		
		TextView textViewButtonText = (TextView) findViewById(R.id.textView_btn_text);
		// There is no null check, so the layout must contain textView_btn_text.
		return textViewButtonText.getText().toString();
	}
	
	public void setText(String text) {

		TextView textViewButtonText = (TextView) findViewById(R.id.textView_btn_text);
		setTextSafe(textViewButtonText, text);
	}
	
	public void setTextSize(float size) {
		
		TextView textViewButtonText = (TextView) findViewById(R.id.textView_btn_text);
		if (textViewButtonText != null) {
			
			// setTextSize(float) treats the size as sp, unlike the pixel sizes taken from XML.
			textViewButtonText.setTextSize(size);
		}
	}
	
	public void setDetailText(String text) {
		
		TextView textViewDetailText = (TextView) findViewById(R.id.textView_btn_detailtext);
		setTextSafe(textViewDetailText, text);
		if (textViewDetailText != null) {
			
			textViewDetailText.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTextColor(int color) {
		
		// Same below-1 rule as setButtonColor. It recolors the main text and the detail text
		// together.
		if (color < 1) {
			
			TextView textViewButtonText = (TextView) findViewById(R.id.textView_btn_text);
			if (textViewButtonText != null) {
				
				textViewButtonText.setTextColor(color);
			}
			
			TextView textViewDetailText = (TextView) findViewById(R.id.textView_btn_detailtext);
			if (textViewDetailText != null) {
				
				textViewDetailText.setTextColor(color);
			}
		}
	}
	
	// Private methods
	private void setViewHeight(View view, int height) {
		
		if (view != null) {
			
			// The view must already have layout params, since they are changed in place.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			
			params.height = height;
			view.setLayoutParams(params);
		}
	}
	
	private void setTextSafe(TextView textView, String text) {
		
		if (textView != null) {
			
			textView.setText(text);
		}
	}
	
	/**
	 * Does nothing until setCallback has supplied an action.
	 */
	final void notifyCallback() {
		
		if (this.callback != null) {
			
			this.callback.execute();
		}
	}
}
