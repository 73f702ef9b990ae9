/*
 * Builds a SpannableString from consent text in which up to three agreement titles open bundled
 * HTML pages in WebViewActivity. Each title is found by its first occurrence, trying the bracketed
 * wording before the bare wording, and gets its own ClickableSpan. An optional lead-in span over
 * the text before the earliest title forwards clicks to the caller's listener. A title that is not
 * found gets no span.
 */
package com.privofen.game.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.privofen.game.activity.WebViewActivity;

public class PrivacyUtils {
    public static CharSequence getPrivacyText(Context context, String privacyText, View.OnClickListener onClickListener) {
        // 用户协议的可能文字
        final String[] agreement = {"《服务协议》", "服务协议"};
        // 隐私协议的可能文字
        final String[] clause = {"《隐私协议》", "隐私协议"};
        // 未成年人保护协议的可能文字
        final String[] minors = {"未成年保护协议"};

        // 创建一个可以用来显示协议部分颜色变化效果的富文本
        SpannableString spanStr = new SpannableString(privacyText);
        // 找到需要高亮显示的文字的起始位置
        // 用户协议的起始位置
        int agreementStartIndex = -1;
        // 用户协议的结束位置
        int agreementEndIndex = -1;
        // 隐私协议的起始位置
        int clauseStartIndex = -1;
        // 隐私协议的结束位置
        int clauseEndIndex = -1;
        // 未成年保护协议的起始位置
        int minorsStartIndex = -1;
        // 未成年保护协议的结束位置
        int minorsEndIndex = -1;

        // 同一个协议可能对应多个文案，所以这里处理成数组
        for (int i = 0; i < agreement.length; i++) {
            // 找到需要高亮显示的文字的起始位置
            int start = privacyText.indexOf(agreement[i]);
            if (start != -1) {
                // 记录起始位置
                agreementStartIndex = start;
                // 记录的结束位置
                agreementEndIndex = agreementStartIndex + agreement[i].length();
                // The first matching variant wins, so a bracketed title is spanned together with
                // its brackets; for "同意《服务协议》" start is 2 and end is 8.
                break;
            }
        }
        for (int i = 0; i < clause.length; i++) {
            int start = privacyText.indexOf(clause[i]);
            if (start != -1) {
                clauseStartIndex = start;
                clauseEndIndex = clauseStartIndex + clause[i].length();
                break;
            }
        }
        for (int i = 0; i < minors.length; i++) {
            int start = privacyText.indexOf(minors[i]);
            if (start != -1) {
                minorsStartIndex = start;
                minorsEndIndex = minorsStartIndex + minors[i].length();
                break;
            }
        }

        // 找到最终的起始位置，所有起始位置都出现了之后，才能进行使用Clickable
        int agreementStart = Math.min(agreementStartIndex, Math.min(clauseStartIndex, minorsStartIndex));

        // The lead-in span ends at the earliest title, e.g. titles at 10, 17 and 24 give the span
        // 0 to 10. All three titles must be present, otherwise agreementStart is -1 and there is
        // no lead-in span.
        if (onClickListener != null && agreementStart != -1) {
            // The lead-in only reports clicks to the caller and is drawn plain, so it does not
            // look like a link.
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 直接丢出监听者进行处理
                    onClickListener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 统一勾选文字的颜色以及样式，这里可以根据项目效果定义
                    ds.setUnderlineText(false);
                    // Forced black overrides the link color that super.updateDrawState has just
                    // applied.
                    ds.setColor(Color.BLACK);
                }
            }, 0, agreementStart, Spannable.SPAN_MARK_MARK);
        }

        // Each title span opens WebViewActivity through the given context, passing the asset page
        // as the "url" extra, and keeps the default ClickableSpan look of link color and
        // underline.
        if (agreementStartIndex != -1) {
            // 设置对应文字的点击事件
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 这里跳转到新的WebView页面
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/user_agreement.html");
                    context.startActivity(intent);
                }
            }, agreementStartIndex, agreementEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at a title's start joins its span, but text
        // inserted at its end does not.
        if (clauseStartIndex != -1) {
            // 设置对应文字的点击事件
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 这里跳转到新的WebView页面
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/privacy_policy.html");
                    context.startActivity(intent);
                }
            }, clauseStartIndex, clauseEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // The minors title has a single wording; when it is absent, both this span and the lead-in
        // span are skipped.
        if (minorsStartIndex != -1) {
            // 设置对应文字的点击事件
            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 这里跳转到新的WebView页面
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "file:///android_asset/minor_policy.html");
                    context.startActivity(intent);
                }
            }, minorsStartIndex, minorsEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Returned even when no title matched, in which case it is just the plain text.
        return spanStr;
    }
}
