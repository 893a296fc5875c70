/*
 * Circular progress ring: a single-color background arc and a foreground arc stroked with a sweep
 * gradient, both drawn on one oval derived from the view's size and padding. Styled attributes set
 * stroke widths, color and limits at construction. onSizeChanged derives the radius, center,
 * bounding rect and gradient, and onDraw reads them together with mPercent. setProgress turns a
 * value into a 0-1 fraction and animates mPercent toward it, redrawing each frame; reset cancels
 * the current animation and empties the ring.
 */
package com.tencent.grobot.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.grobot.R;

public class CircleProgressBar extends View {

    private Paint progressPaint,bgArcPaint;//定义画笔

    private boolean antiAlias;//抗锯齿

    private static final int DEFAULT_SIZE = 150;//自定义控件的默认大小

    private float maxValue;//最大值

    private float minValue;//最小值

    private float radius;//圆弧的半径

    private float progress;//当前进度

    private float progressWith;//进度宽度

    private Point centerPoint;//圆心点

    private RectF rectF;//圆弧的绘制范围

    private float sweepAngle = 360;//圆弧角度

    private float startAngle = -90;//起始角度
    private float mPercent = 0;   //进度加载量 0-1

    private long mAnimTime = 1200;
    private float bgArcWith;

    private int bgArcColor;

    private ValueAnimator valueAnimator;

    private int[] gradientColors = {0xfff9e300, 0xffeaa800, 0xfff9e300};//默认渐变色数组

    private SweepGradient gradient;//渐变色

    public CircleProgressBar(Context context) {
        this(context, null, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttr(context, attrs);
        //初始化
        initPaint();
    }

    /**
     * 获取自定义属性
     */
    private void parseAttr(Context context, @Nullable AttributeSet attrs) {
        // Each attribute has a default when absent: anti-aliasing on, a range of 0 to 100, 2-pixel
        // strokes and a zero (transparent) background color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        antiAlias = typedArray.getBoolean(R.styleable.CircleProgressBar_antiAlias, true);
        maxValue = typedArray.getFloat(R.styleable.CircleProgressBar_maxValue, 100);
        minValue = typedArray.getFloat(R.styleable.CircleProgressBar_minValue, 0);
        progress = typedArray.getFloat(R.styleable.CircleProgressBar_progress, 0);
        progressWith = typedArray.getDimension(R.styleable.CircleProgressBar_progressWidth, 2);
        bgArcColor = typedArray.getColor(R.styleable.CircleProgressBar_bgArcColor, 0);
        bgArcWith = typedArray.getDimension(R.styleable.CircleProgressBar_bgArcWidth, 2);
        typedArray.recycle();
        // Only the upper limit is enforced on the initial progress; drawing follows mPercent,
        // which starts at zero.
        if (progress > maxValue) {
            progress = maxValue;
        }
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(progressWith);//设置进度宽度
        progressPaint.setAntiAlias(antiAlias);//是否抗锯齿
        progressPaint.setStrokeCap(Paint.Cap.ROUND);//设置画笔样式
        progressPaint.setStyle(Paint.Style.STROKE);//只描边，不填充

        bgArcPaint = new Paint();
        bgArcPaint.setColor(bgArcColor);
        bgArcPaint.setStrokeWidth(bgArcWith);//设置进度宽度
        bgArcPaint.setAntiAlias(antiAlias);//是否抗锯齿
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);//设置画笔样式
        bgArcPaint.setStyle(Paint.Style.STROKE);//只描边，不填充
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasure(widthMeasureSpec, DEFAULT_SIZE);

        int height = getMeasure(heightMeasureSpec, DEFAULT_SIZE);
        setMeasuredDimension(width, height);

    }

    /**
     * EXACTLY takes the given size, AT_MOST caps the default by the space available, and
     * UNSPECIFIED keeps the default; for example, AT_MOST 300 gives 150 and AT_MOST 100 gives 100.
     */
    private int getMeasure(int measureSpec, int defaultSize) {
        int resSize = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            resSize = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            resSize = Math.min(size, defaultSize);
        }
        return resSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float maxArcWidth = Math.max(progressWith, bgArcWith);
        // The thicker stroke is taken twice off each axis so the stroke stays inside the view: at
        // 150x150 with no padding and 2-pixel strokes, minSize is 146, the radius 73, the center
        // (75, 75), and the rect spans 1 to 149, so the stroke reaches 0 and 150.
        float minSize = Math.min(w - getPaddingLeft() - getPaddingRight() - (int) maxArcWidth * 2,
                h - getPaddingTop() - getPaddingBottom() - (int) maxArcWidth * 2);
        radius = minSize / 2;
        centerPoint = new Point(w / 2, h / 2);
        rectF = new RectF();
        rectF.left = centerPoint.x - radius - maxArcWidth / 2;
        rectF.top = centerPoint.y - radius - maxArcWidth / 2;
        rectF.right = centerPoint.x + radius + maxArcWidth / 2;
        rectF.bottom = centerPoint.y + radius + maxArcWidth / 2;
        // The gradient is centered on centerPoint, so it is rebuilt here once the new center is
        // known.
        updatePaintColor();
    }

    private void updatePaintColor() {

        gradient = new SweepGradient(centerPoint.x, centerPoint.y, gradientColors, null);
        progressPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        float currentAngle = sweepAngle * mPercent;
        // Rotating by -90 puts angle 0 at the top, so both arcs and the gradient start at twelve
        // o'clock and run clockwise.
        canvas.rotate(startAngle, centerPoint.x, centerPoint.y);
        // The background covers the unfilled part and the progress arc starts 2 degrees in, with
        // the extra 2 degrees of background closing the ring; at mPercent 0.25 the progress arc
        // runs from 2 to 92 degrees and the background from 90 to 362.
        canvas.drawArc(rectF, currentAngle, sweepAngle - currentAngle + 2, false, bgArcPaint);
        canvas.drawArc(rectF, 2, currentAngle, false, progressPaint);
        canvas.restore();
    }

    public void setProgress(float progress) {
        // The clamp changes only this parameter, not the progress field; with maxValue 100,
        // mPercent 0.2 and an argument of 50, the ring animates from 0.2 to 0.5 over 1200 ms.
        progress = progress > maxValue ? maxValue : progress;
        //进度动画
        float start = mPercent;
        float end = progress / maxValue;
        startAnimator(start, end, mAnimTime);
    }

    private void startAnimator(float start, float end, long animTime) {
        // valueAnimator keeps only the most recent animator, which is the one reset cancels.
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(animTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPercent = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void setMaxValue(float maxValue) {
        // A new maximum leaves the current fill unchanged and applies from the next setProgress
        // call.
        this.maxValue = maxValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue < 0 ? 0 : minValue;

    }

    public void reset(){
        if (valueAnimator != null)
            valueAnimator.cancel();
        mPercent = 0;
        invalidate();
    }
}
