package com.telrodor.gamebooster.GUI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrodor.gamebooster.R;
import com.telrodor.gamebooster.database.BitmapLoader;

/**
 * Holds the settings for a full-screen splash popup and applies them to a given RelativeLayout.
 * Setters only store values; nothing is drawn until show runs. show hides the activity's
 * fullscreen root, reveals the layout and fills in the message and an image decoded from the
 * stored bytes. For types other than NORMAL it also shows a button row wired to PopupOkListener
 * and PopupMoreListener. hide restores the root and hides the text and buttons. resetViews clears
 * bitmaps, hides the content views and drops the image bytes. showBackground draws the splash
 * background through the callback's bitmap cache.
 */
public class SplashPopup {
    /**
     * Encoded image bytes; decoded in show and released by resetViews.
     */
    private byte[] imageData = null;
    private int okButtonSize = 0;
    private int popupHeight = 0;
    private String message = "";
    /**
     * Button colours are applied only when below 1, so the default of 1 leaves each button's own
     * colours.
     */
    private int buttonColor = 1;
    private int buttonTextColor = 1;
    private String moreButtonText = "";
    private String okButtonText = "";
    /**
     * Set only by setMoreButtonText; it selects the two-button layout in show.
     */
    private boolean hasMoreButton = false;
    private PopupType type = PopupType.NORMAL;
    /**
     * Supplies the bitmap cache and the hideSplash and openNewsfeed actions. When it is null,
     * showBackground draws nothing and both buttons do nothing.
     */
    BitmapProvider callback = null;

    public SplashPopup(BitmapProvider callback) {
        this.callback = callback;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonColor(int color) {
        this.buttonColor = color;
    }

    public void setButtonTextColor(int color) {
        this.buttonTextColor = color;
    }

    /**
     * Any call turns the more button on, even with null or empty text.
     */
    public void setMoreButtonText(String text) {
        this.moreButtonText = text;
        this.hasMoreButton = true;
    }

    public void setOkButtonText(String text) {
        this.okButtonText = text;
    }

    public void setImageData(byte[] data) {
        this.imageData = data;
    }

    public void setType(PopupType type) {
        this.type = type;
    }

    /**
     * Looks the splash background up in the callback's cache and, on a miss, loads it from
     * resources and caches a non-null result. If no bitmap is available, the image view gets the
     * app background colour instead. Nothing happens without both a callback and a layout.
     */
    public void showBackground(RelativeLayout layout) {
        if (this.callback != null && layout != null) {
            Bitmap bitmap = this.callback.getBitmap(R.drawable.splash_bg);
            if (bitmap == null) {
                bitmap = BitmapLoader.loadLayeredResource(R.drawable.splash_bg, -1, 0);
                if (bitmap != null) {
                    this.callback.putBitmap(R.drawable.splash_bg, bitmap);
                }
            }

            ImageView background = (ImageView)layout.findViewById(R.id.imageView_splash_background);
            if (background != null) {
                if (bitmap != null) {
                    background.setImageBitmap(bitmap);
                } else {
                    background.setBackgroundColor(TelrodorApp.getContext().getResources().getColor(R.color.APPBACKGROUND));
                }
            }
        }
    }

    /**
     * Clears the bitmaps from the background, icon and logo, and hides the icon, logo, text and
     * button row. The image bytes are dropped even when layout is null, so the next show decodes
     * no image until setImageData is called again.
     */
    public void resetViews(RelativeLayout layout) {
        if(layout != null) {
            ImageView background = (ImageView)layout.findViewById(R.id.imageView_splash_background);
            if(background != null) {
                background.setImageBitmap(null);
            }

            ImageView icon = (ImageView)layout.findViewById(R.id.imageView_splash_icon);
            if(icon != null) {
                icon.setImageBitmap(null);
                icon.setVisibility(View.GONE);
            }

            ImageView logo = (ImageView)layout.findViewById(R.id.imageView_splash_logo);
            if(logo != null) {
                logo.setImageBitmap(null);
                logo.setVisibility(View.GONE);
            }

            TextView contentText = (TextView)layout.findViewById(R.id.textView_splash_contenttext);
            if(contentText != null) {
                contentText.setVisibility(View.GONE);
            }

            RelativeLayout buttonContainer = (RelativeLayout)layout.findViewById(R.id.relLayout_splashbtn_container);
            if(buttonContainer != null) {
                buttonContainer.setVisibility(View.GONE);
            }
        }

        if(this.imageData != null) {
            this.imageData = null;
        }

    }

    /**
     * activity must not be null. The fullscreen root is made INVISIBLE, not GONE, so it keeps its
     * layout. Alpha is forced to 1 so the popup is fully opaque whatever value it held before.
     */
    public void show(Activity activity, RelativeLayout layout) {
        RelativeLayout fullscreenRoot = (RelativeLayout)activity.findViewById(R.id.relLayout_fullscreen_root);
        if(fullscreenRoot != null) {
            fullscreenRoot.setVisibility(View.INVISIBLE);
        }

        if(layout != null) {
            layout.setVisibility(View.VISIBLE);
            layout.setAlpha(1.0F);
            ImageView logo = (ImageView)layout.findViewById(R.id.imageView_splash_logo);
            // The logo is cleared and left INVISIBLE, so it holds its space while the text and
            // image fill the popup.
            if(logo != null) {
                logo.setImageBitmap(null);
                logo.setVisibility(View.INVISIBLE);
            }

            // A null or empty message leaves the text view in whatever state it already had; hide
            // and resetViews are what hide it.
            if(this.message != null && !this.message.isEmpty()) {
                TextView contentText = (TextView)layout.findViewById(R.id.textView_splash_contenttext);
                if(contentText != null) {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(this.message);
                }
            }

            // The bytes are decoded to fit the screen. On success the image replaces the
            // background and the icon is hidden; a failed decode leaves the background as it was.
            if(this.imageData != null && this.imageData.length > 0) {
                ImageView background = (ImageView)layout.findViewById(R.id.imageView_splash_background);
                if(background != null) {
                    Bitmap bitmap = BitmapLoader.decodeFittedToScreen(null, null, null, this.imageData);
                    if(bitmap != null) {
                        background.setImageBitmap(bitmap);
                        ImageView icon = (ImageView)layout.findViewById(R.id.imageView_splash_icon);
                        if(icon != null) {
                            icon.setImageBitmap(null);
                            icon.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // NORMAL popups get no buttons; the button container keeps whatever visibility it had.
            if(this.type != PopupType.NORMAL) {
                RelativeLayout buttonContainer = (RelativeLayout)layout.findViewById(R.id.relLayout_splashbtn_container);
                if(buttonContainer != null) {
                    buttonContainer.setVisibility(View.VISIBLE);
                    ButtonView okButton = (ButtonView)layout.findViewById(R.id.buttonview_popup_okbtn);
                    if(okButton != null) {
                        // Same below-1 rule as the field: a colour of 1 or more is ignored and the
                        // view keeps its own.
                        if(this.buttonColor < 1) {
                            okButton.setButtonColor(this.buttonColor);
                        }

                        if(this.buttonTextColor < 1) {
                            okButton.setTextColor(this.buttonTextColor);
                        }

                        if(this.okButtonText != null && !this.okButtonText.isEmpty()) {
                            okButton.setText(this.okButtonText);
                        }

                        // With a more button, the ok button shows the cancel text in the smaller
                        // detail font, aligned left (ALIGN_PARENT_LEFT). Otherwise it
                        // shows the next text, aligned right (ALIGN_PARENT_RIGHT); the
                        // other rule is cleared. Either way this replaces okButtonText set just
                        // above.
                        if(this.hasMoreButton) {
                            // Dividing the pixel size by density turns it into a
                            // density-independent size for setTextSize; for example, a 24 px
                            // dimension at density 2.0 gives 12.
                            okButton.setTextSize(TelrodorApp.getContext().getResources().getDimensionPixelSize(R.dimen.font_button_detail) / TelrodorApp.getContext().getResources().getDisplayMetrics().density);
                            okButton.setText(TelrodorApp.getContext().getResources().getString(R.string.button_cancel_text));
                            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)okButton.getLayoutParams();
                            leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            // addRule with 0 removes the opposite rule; the same layout params
                            // persist between calls to show, so without this the button could
                            // carry both alignments.
                            leftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                            okButton.setLayoutParams(leftParams);
                        } else {
                            // Same conversion with the larger button font; this branch also sets
                            // the next text.
                            okButton.setTextSize(TelrodorApp.getContext().getResources().getDimensionPixelSize(R.dimen.font_button) / TelrodorApp.getContext().getResources().getDisplayMetrics().density);
                            okButton.setText(TelrodorApp.getContext().getResources().getString(R.string.button_next_text));
                            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams)okButton.getLayoutParams();
                            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            rightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                            okButton.setLayoutParams(rightParams);
                        }

                        // OK hides the splash; the more button opens the newsfeed.
                        okButton.setCallback(new PopupOkListener(this));
                    }

                    // The more button is shown only after setMoreButtonText was called, and it
                    // follows the same colour rules as the OK button; otherwise it is removed with
                    // GONE.
                    ButtonView moreButton = (ButtonView)layout.findViewById(R.id.buttonview_popup_morebtn);
                    if(moreButton != null) {
                        if(this.hasMoreButton) {
                            moreButton.setVisibility(View.VISIBLE);
                            moreButton.setText(this.moreButtonText);
                            moreButton.setCallback(new PopupMoreListener(this));
                            if(this.buttonColor < 1) {
                                moreButton.setButtonColor(this.buttonColor);
                            }

                            if(this.buttonTextColor < 1) {
                                moreButton.setTextColor(this.buttonTextColor);
                            }
                        } else {
                            moreButton.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }
    }

    /**
     * Reverses show for the activity's fullscreen root and hides the text and the button row. It
     * leaves the layout itself and its images as they are; resetViews clears those.
     */
    public void hide(Activity activity, RelativeLayout layout) {
        RelativeLayout fullscreenRoot = (RelativeLayout)activity.findViewById(R.id.relLayout_fullscreen_root);
        if(fullscreenRoot != null) {
            fullscreenRoot.setVisibility(View.VISIBLE);
        }

        if(layout != null) {
            TextView contentText = (TextView)layout.findViewById(R.id.textView_splash_contenttext);
            if(contentText != null) {
                contentText.setVisibility(View.GONE);
            }

            RelativeLayout buttonContainer = (RelativeLayout)layout.findViewById(R.id.relLayout_splashbtn_container);
            if(buttonContainer != null) {
                buttonContainer.setVisibility(View.GONE);
            }
        }

    }
}
