/*
 * Draws a pill-shaped button with a centred white label directly in onDraw, with no child views.
 * The fill depends on the pressed state, so drawableStateChanged invalidates on every state
 * change, and each setter invalidates after storing its value.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The substyle-15 button: a rounded fill with its text, drawn in the ripple colour while touched.
 */
public class DYButtonView extends View {
    public String text = "";
    public int buttonColor = Color.parseColor("#0099FF");
    /**
     * This is the same blue as buttonColor with 0x80 alpha, about half transparent.
     */
    public int ripplesColor = Color.parseColor("#800099FF");
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DYButtonView(Context context) {
        super(context);
    }

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        invalidate();
    }

    public void setRipplesColor(int ripplesColor) {
        this.ripplesColor = ripplesColor;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius turns both ends into semicircles.
        float radius = getHeight() / 2f;
        paint.setColor(isPressed() ? ripplesColor : buttonColor);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so (height - ascent - descent) / 2 puts the text's vertical middle
        // on the view's middle; the text size is 40% of the height.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
