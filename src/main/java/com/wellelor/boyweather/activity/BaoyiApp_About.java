/*
 * Shows a fixed about page: ten string resources are each wrapped in big tags, followed by a line
 * break, joined into one HTML string and rendered by Html.fromHtml into an EditText drawn white on
 * black.
 */
package com.wellelor.boyweather.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.EditText;

import com.wellelor.boyweather.R;

public class BaoyiApp_About extends Activity {

	EditText aboutContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, or the platform
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoyi_app_about);

		aboutContent = (EditText) this
				.findViewById(R.id.baoyiapp_about_content);
		// Colors are set in code, so they apply whatever the layout declares.
		aboutContent.setBackgroundColor(Color.BLACK);
		aboutContent.setTextColor(Color.WHITE);
		aboutContent.setText(Html.fromHtml("<big>"
				+ getString(R.string.menu_name) + "</big><br></br>" + "<big>"
				+ getString(R.string.baoyiapp_name) + "</big><br></br>"
				+ "<big>" + getString(R.string.baoyiapp_version)
				+ "</big><br></br>" + "<big>"
				+ getString(R.string.baoyiapp_date) + "</big><br></br>"
				+ "<big>" + getString(R.string.baoyiapp_make)
				+ "</big><br></br>" + "<big>"
				+ getString(R.string.baoyiapp_alert) + "</big><br></br>"
				+ "<big>" + getString(R.string.baoyiapp_phone)
				+ "</big><br></br>" + "<big>"
				+ getString(R.string.baoyiapp_weibo) + "</big><br></br>"
				+ "<big>" + getString(R.string.baoyiapp_wechat)
				+ "</big><br></br>" + "<big>"
				+ getString(R.string.baoyiapp_website) + "</big><br></br>"));
	}

	/**
	 * onResume and onPause only call through to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
