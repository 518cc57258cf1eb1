package com.cynelin.tool.listview;

/**
 * 列表项数据，按顺序存放最多10个字段
 */
public class Bean {
	private String[] texts = new String[10];

	public Bean(String text1, String text2) {
		this(new String[] { text1, text2 });
	}

	public Bean(String text1, String text2, String text3) {
		this(new String[] { text1, text2, text3 });
	}

	public Bean(String text1, String text2, String text3, String text4, String text5) {
		this(new String[] { text1, text2, text3, text4, text5 });
	}

	public Bean(String text1, String text2, String text3, String text4, String text5,
			String text6, String text7, String text8) {
		this(new String[] { text1, text2, text3, text4, text5, text6, text7, text8 });
	}

	public Bean(String text1, String text2, String text3, String text4, String text5,
			String text6, String text7, String text8, String text9, String text10) {
		this(new String[] { text1, text2, text3, text4, text5, text6, text7, text8, text9, text10 });
	}

	private Bean(String[] values) {
		System.arraycopy(values, 0, texts, 0, values.length);
	}

	public String getText1() { return texts[0]; }
	public String getText2() { return texts[1]; }
	public String getText3() { return texts[2]; }
	public String getText4() { return texts[3]; }
	public String getText5() { return texts[4]; }
	public String getText6() { return texts[5]; }
	public String getText7() { return texts[6]; }
	public String getText8() { return texts[7]; }
	public String getText9() { return texts[8]; }
	public String getText10() { return texts[9]; }
}
