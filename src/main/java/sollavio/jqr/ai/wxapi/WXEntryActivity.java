/*
 * Adds nothing; all behaviour comes from the inherited weixin OAuth callback activity.
 */
package sollavio.jqr.ai.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
