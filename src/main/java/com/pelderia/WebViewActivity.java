/*
 * Loads the url extra in a WebView. When a ProjectBean extra is present, it offers a star button
 * that stores the bean through DBReq as a job marked for web view; without that extra the star is
 * hidden.
 */
package com.pelderia;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelderia.bean.ProjectBean;
import com.pelderia.data.DBReq;

/**
 * 显示extra "url"的网页；带"ProjectBean"时右上角星标把它收藏为网页条目(toWebView)
 */
public class WebViewActivity extends BaseActivity {
	private ProjectBean pB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		WebView webView = (WebView) findViewById(R.id.webView);
		// With a WebViewClient set, links followed on the page load inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));

		pB = (ProjectBean) getIntent().getSerializableExtra("ProjectBean");
		final Button title_right = (Button) findViewById(R.id.title_right);
		if (pB == null) {
			title_right.setVisibility(View.GONE);
		} else {
			title_right.setBackgroundResource(DBReq.getInstance(this).CheckJobExist(pB.getContentID()) ? R.drawable.tab_star_2 : R.drawable.tab_star_1);
			title_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The store is checked again on each tap, so a tap after saving shows 已经收藏过了
					// instead of adding the entry again.
					if (DBReq.getInstance(WebViewActivity.this).CheckJobExist(pB.getContentID())) {
						showErrorToast("已经收藏过了");
					} else {
						pB.setToWebView(true);
						DBReq.getInstance(WebViewActivity.this).addJob(pB);
						showErrorToast("收藏成功");
						title_right.setBackgroundResource(R.drawable.tab_star_2);
					}
				}
			});
		}

		// 返回
		this.BackButtonListener();
	}
}
