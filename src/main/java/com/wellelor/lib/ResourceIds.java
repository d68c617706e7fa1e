/*
 * Integer identifiers for views, layouts and dimensions, grouped by kind into three nested holder
 * classes. Every field is a static final int set from a literal, so it is a compile-time constant
 * copied into each class that reads it. A changed value only takes effect in callers that are
 * recompiled. Within each holder, no two fields share a value, so the fields can serve as distinct
 * case labels in a switch.
 */
package com.wellelor.lib;

/**
 * Final and with no instance members; it only namespaces the three nested holders.
 */
public final class ResourceIds {
	/**
	 * View identifiers, kept apart from layouts and dimensions so lookups of different kinds
	 * cannot be mixed by name. Declaration order does not follow numeric order, so the next free
	 * value has to be found by scanning the whole list, not by reading its last line.
	 */
	public static final class ViewIds {
		public static final int action_settings = 2131427439;
		public static final int ad_image = 2131427433;

		/**
		 * The base_ group sits in one contiguous numeric run, from 2131427392 for base_background
		 * to 2131427397 for base_up.
		 */
		public static final int base_background = 2131427392;
		public static final int base_content = 2131427395;
		public static final int base_title_interior = 2131427396;
		public static final int base_title_line = 2131427394;
		public static final int base_title_top = 2131427393;
		public static final int base_up = 2131427397;
		public static final int common_list_view = 2131427408;
		public static final int custom_iamgeview = 2131427409;
		public static final int custom_textview = 2131427410;

		/**
		 * The dialog_base_ identifiers lie between 2131427412 and 2131427419, but not in the order
		 * they are declared.
		 */
		public static final int dialog_base_bg_layout = 2131427413;
		public static final int dialog_base_button_layout = 2131427417;
		public static final int dialog_base_cancel = 2131427418;
		public static final int dialog_base_confirm = 2131427419;

		public static final int dialog_base_content = 2131427416;
		public static final int dialog_base_layout = 2131427412;
		public static final int dialog_base_title_line = 2131427415;
		public static final int dialog_base_title_name = 2131427414;
		public static final int edit_dialog_input = 2131427411;

		public static final int intent_market = 2131427437;
		public static final int menu_gv = 2131427405;

		/**
		 * Declared out of numeric order: menu_item_title (2131427425) follows the progress_load_
		 * group.
		 */
		public static final int menu_item_icon = 2131427424;
		public static final int menu_item_radio = 2131427420;
		public static final int progress_load_image = 2131427422;
		public static final int progress_load_layout = 2131427421;
		public static final int progress_load_text = 2131427423;
		public static final int menu_item_title = 2131427425;
		public static final int text_view = 2131427426;
		public static final int title_back_image = 2131427401;
		public static final int title_back_layout = 2131427400;
		public static final int title_background = 2131427398;
		public static final int title_bar = 2131427402;
		public static final int title_name = 2131427399;
		public static final int title_refresh = 2131427403;
		public static final int title_refresh_icon = 2131427404;
		public static final int online_warm = 2131427436;
		public static final int bar_icon = 2131427434;
		public static final int bar_name = 2131427435;
	}

	/**
	 * Layout identifiers. Values rise in declaration order, but with gaps: base_title is
	 * 2130903048 and common_listview is 2130903051.
	 */
	public static final class LayoutIds {
		public static final int base_activity = 2130903047;
		public static final int base_title = 2130903048;
		public static final int common_listview = 2130903051;
		public static final int custom_toast = 2130903052;

		public static final int dialog_edittext = 2130903053;
		public static final int dialog_general_base = 2130903054;
		public static final int dialog_menu = 2130903055;
		public static final int dialog_menu_item = 2130903056;
		public static final int dialog_progress_loading = 2130903057;
		public static final int dialog_right_menu_item = 2130903058;
		public static final int dialog_textview = 2130903059;
		/**
		 * The op_ variants get their own values, distinct from dialog_general_base and
		 * dialog_textview above.
		 */
		public static final int op_dialog_general_base = 2130903064;
		public static final int op_dialog_textview = 2130903065;
		public static final int tb_munion_aditem = 2130903066;

		public static final int title_bar_item = 2130903067;

		public static final int umeng_onlineconfig = 2130903068;

	}

	/**
	 * Dimension identifiers. After activity_horizontal_margin (2131099648), values run upward by
	 * one per line, from corner_big (2131099650) to title_image_size (2131099693).
	 */
	public static final class DimenIds {
		public static final int activity_horizontal_margin = 2131099648;

		public static final int corner_big = 2131099650;
		public static final int corner_biger = 2131099651;
		public static final int corner_bigest = 2131099652;
		public static final int corner_middle = 2131099653;
		public static final int corner_small = 2131099654;
		public static final int corner_smaller = 2131099655;
		public static final int icon_big = 2131099656;
		public static final int icon_bigger = 2131099657;
		public static final int icon_biggest = 2131099658;
		public static final int icon_middle = 2131099659;
		public static final int icon_small = 2131099660;
		public static final int icon_smaller = 2131099661;
		public static final int image_right_size = 2131099662;
		public static final int image_right_top_dialog_size = 2131099663;
		public static final int line_height = 2131099664;
		public static final int line_height_big = 2131099665;
		public static final int margin_big = 2131099666;

		/**
		 * Names are sorted alphabetically, not by size: margin_bigest comes before margin_bigger,
		 * and numbers follow that same order.
		 */
		public static final int margin_bigest = 2131099667;
		public static final int margin_bigger = 2131099668;
		public static final int margin_biggerx = 2131099669;
		public static final int margin_middle = 2131099670;

		public static final int margin_middle_2 = 2131099671;

		public static final int margin_small = 2131099672;
		public static final int margin_smaller = 2131099673;
		public static final int margin_smallest = 2131099674;

		public static final int margin_xbigest = 2131099675;
		public static final int margin_xxbigest = 2131099676;
		public static final int margin_xxxbigest = 2131099677;
		public static final int progressbar_height = 2131099678;
		public static final int search_height = 2131099679;
		public static final int text_big = 2131099680;
		public static final int text_bigest = 2131099681;

		public static final int text_bigger = 2131099682;
		public static final int text_middle = 2131099683;

		/**
		 * text_mmiddle, text_ssmall and text_sssmall are separate constants whose values continue
		 * the same one-step run.
		 */
		public static final int text_mmiddle = 2131099684;
		public static final int text_small = 2131099685;
		public static final int text_ssmall = 2131099686;
		public static final int text_sssmall = 2131099687;

		public static final int text_title = 2131099688;
		public static final int title_height = 2131099689;
		public static final int title_height_count = 2131099690;

		/**
		 * The last three title_ entries end the run; a new dimension added after them would take
		 * the next value up.
		 */
		public static final int title_height_gap = 2131099691;
		public static final int title_image_padding = 2131099692;
		public static final int title_image_size = 2131099693;
	}
}
