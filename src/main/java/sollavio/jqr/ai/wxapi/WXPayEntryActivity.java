/*
 * Adds nothing; all behaviour comes from the inherited weixin payment callback activity.
 */
package sollavio.jqr.ai.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
