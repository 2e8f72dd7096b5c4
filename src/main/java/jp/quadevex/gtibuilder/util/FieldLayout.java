/*
 * Lays out exactly two components of a container side by side. The component registered under
 * HEADLINE sits at the left edge at its preferred width, and the component registered under
 * CONTENT fills the remaining width to its right. Components are stored in two fields through
 * either addLayoutComponent overload and cleared again by removeLayoutComponent. The size methods
 * return zero, and layoutContainer does nothing, until both fields are set. The vertical position
 * of each component follows the stored alignment style.
 */
package jp.quadevex.gtibuilder.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 2つのLabelを横に並べて配置するレイアウトのクラスです。<p>
 "HEADLINE"という文字列を名前をつけたComponentには1つ目のLabel、"CONTENT"
 という名前の文字列を付けたには2つ目のLabelと認識します。前者のLabelを左端
 に、後者のLabelをその右にセットし、縦方向は整列の形式に従って配置します。
 */
public class FieldLayout
implements LayoutManager, Serializable{
    /** この文字列を名前につけたComponentを1つ目のLabelとして認識します。 */
    public static final String HEADLINE = "HEADLINE";
    /** この文字列を名前につけたComponentを2つ目のLabelとして認識します。 */
    public static final String CONTENT = "CONTENT";

    /** 各Labelを上に配置します。 */
    public static final int TOP = 1;
    /** 各Labelを中央に配置します。 */
    public static final int CENTER = 2;
    /** 各Labelを下に配置します。 */
    public static final int BOTTOM = 3;

    /** 1つ目のLabelとして認識するコンポーネント */
    private Component headline = null;
    /** 2つ目のLabelとして認識するコンポーネント */
    private Component content = null;
    /** 整列の形式 */
    private int layoutStyle = BOTTOM;

    /**
     整列の形式を中央にして、オブジェクトを生成します。
     */
    public FieldLayout() {
	// The no-argument constructor replaces the field default BOTTOM with CENTER.
	this.layoutStyle = CENTER;
    }

    /**
     整列の形式がFieldLayout.***で指定されたものとして、オブジェクトを生成し
     ます。
     @param layoutStyle 各Labelを配置する縦方向の位置。
     */
    public FieldLayout(int layoutStyle) {
        // The value is not checked; layoutContainer places any value other than TOP or CENTER as
        // BOTTOM.
        this.layoutStyle = layoutStyle;
    }

    public void addLayoutComponent(String name, Component component) {
	// A null name throws NullPointerException, and any other name is ignored. Registering a second
	// component under the same name replaces the earlier one, so the layout no longer positions or
	// sizes that earlier component.
	if ( name.equals(HEADLINE) )
	    this.headline = component;
	else if ( name.equals(CONTENT) )
	    this.content = component;
    }

    public void removeLayoutComponent(Component component) {
	// The two checks run separately, so a component registered under both names is cleared from
	// both slots.
	if ( this.headline == component )
	    this.headline = null;
	if ( this.content == component )
	    this.content = null;
    }

    public Dimension preferredLayoutSize(Container parent) {
	// Until both components are registered, the container asks for no space at all.
	if ( (this.headline == null) || (this.content == null) )
	    return new Dimension(0, 0);

	int size_width = 0;
	int size_height = 0;
	size_width = this.headline.getPreferredSize().width +
	             this.content.getPreferredSize().width ;

        int height_headline = this.headline.getPreferredSize().height;
        int height_content = this.content.getPreferredSize().height;
	// The height is the larger of the two heights and the width is their sum. For example,
	// preferred sizes of 80x20 and 150x32 give 230x32.
	size_height = (height_headline == height_content)? height_headline
	            : ((height_headline > height_content)? height_headline
		      : height_content );

	return new Dimension(size_width, size_height);
    }

    public Dimension minimumLayoutSize(Container parent) {
	if ( (this.headline == null) || (this.content == null) )
	    return new Dimension(0, 0);

	int size_width = 0;
	int size_height = 0;
	size_width = this.headline.getMinimumSize().width +
	             this.content.getMinimumSize().width ;

        int height_headline = this.headline.getMinimumSize().height;
        int height_content = this.content.getMinimumSize().height;
	size_height = (height_headline == height_content)? height_headline
	            : ((height_headline > height_content)? height_headline
		      : height_content );

	return new Dimension(size_width, size_height);
    }

    public void layoutContainer(Container parent) {
	if ( (this.headline == null) || (this.content == null) )
	    return;

	int target_height = parent.getSize().height;
	int target_width = parent.getSize().width;
	Dimension size_headline = new Dimension();
	Dimension size_content = new Dimension();

	//headline

	if ( this.headline.getPreferredSize().height >= target_height ) {
	    this.headline.setLocation(0, 0);
	    size_headline.height = target_height;
	    size_headline.width = this.headline.getPreferredSize().width;
	} else {
	    if ( this.layoutStyle == TOP ) {
		this.headline.setLocation(0, 0);
	    } else if ( this.layoutStyle == CENTER ) {
		// With a container 50 high and a preferred height of 20, y = 15. Integer division rounds
		// down, so an odd gap leaves the extra pixel below the component.
		int fix_y =
		  (target_height - this.headline.getPreferredSize().height)/2;
		this.headline.setLocation(0, fix_y);
	    } else {
		// With a container 50 high and a preferred height of 20, y = 30, so the bottom edges line
		// up.
		int fix_y =
		  target_height - this.headline.getPreferredSize().height;
		this.headline.setLocation(0, fix_y);
	    }
	    size_headline.height = this.headline.getPreferredSize().height;
	    size_headline.width = this.headline.getPreferredSize().width;
	}
	// The content starts where the headline's preferred width ends. For example, a container 300
	// wide with a headline 80 wide puts the content at x = 80 with width 220.
	int fix_x = this.headline.getPreferredSize().width;

	//content

	if ( this.content.getPreferredSize().height >= target_height ) {
	    this.content.setLocation(fix_x, 0);
	    size_content.height = target_height;
	    size_content.width = target_width - fix_x;
	} else {
	    if ( this.layoutStyle == TOP ) {
		this.content.setLocation(fix_x, 0);
	    } else if ( this.layoutStyle == CENTER ) {
		int fix_y =
		  (target_height - this.content.getPreferredSize().height)/2;
		this.content.setLocation(fix_x, fix_y);
	    } else {
		int fix_y =
		  target_height - this.content.getPreferredSize().height;
		this.content.setLocation(fix_x, fix_y);
	    }
	    size_content.height = this.content.getPreferredSize().height;
	    size_content.width = target_width - fix_x;
	}

	this.content.setSize(size_content);
	this.headline.setSize(size_headline);
    }

    public float getLayoutAlignmentX(Container parent) {
        return 0.0f;
    }

    public float getLayoutAlignmentY(Container parent) {
        return 0.0f;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
	// Constraints that are not Strings are ignored, so the component stays unregistered.
	if ( constraints instanceof String )
	    addLayoutComponent( (String)constraints, comp );
    }

    public Dimension maximumLayoutSize(Container parent) {
	if ( (this.headline == null) || (this.content == null) )
	    return new Dimension(0, 0);

	int size_width = 0;
	int size_height = 0;
	size_width = this.headline.getMaximumSize().width +
	             this.content.getMaximumSize().width ;

        int height_headline = this.headline.getMaximumSize().height;
        int height_content = this.content.getMaximumSize().height;
	// As in the preferred and minimum sizes, the height is the larger of the two and the width is
	// their sum.
	size_height = (height_headline == height_content)? height_headline
	            : ((height_headline > height_content)? height_headline
		      : height_content );

	return new Dimension(size_width, size_height);
    }
}
