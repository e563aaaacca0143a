/*
 * Loads one level's maze settings from the asset games/level<N>.xml as soon as it is built. The
 * first Maze element supplies the timeout, the treasure position and the background and shape
 * drawables. Each Obstacle element becomes a Stone with its motion range, start point, step, wait,
 * direction and frame drawables, and the stone is then initialised. Any exception while loading is
 * printed and swallowed, so fields set before the failure keep their values and the rest stay at
 * defaults.
 */
package com.eltavan.maze;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GameConfiguration {
	
	public int mLevel= 0;
	private Context mContext;
	
	public int mTimeout;
	public int mTreasureLeft;
	public int mTreasureTop;
	public int mBackgroundResId;
	public int mShapeResId;
	public Stone[] mStones;
	
    public GameConfiguration(Context context, int level) {
        mContext = context;
        mLevel= level;
        loadFromXML();
    }	
    
	void loadFromXML() {
		Resources res= mContext.getResources();
		try {
			// For example, level 3 reads games/level3.xml.
			String config_file= "games/level" + mLevel + ".xml";
			// 打开原始的xml文件
			InputStream is = mContext.getAssets().open(config_file);	
			// 得到DocumentBuilderFactory对象
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 得到DocumentBuilder对象
			DocumentBuilder db = dbf.newDocumentBuilder();
			// 得到Document对象
			Document dom;
			// The stream is closed in finally, so it is released even when parsing throws.
			try {
				dom = db.parse(is);
			} finally {
				is.close();
			}
			// 获取Document的根节点
			Element root = dom.getDocumentElement();
			// 获取第一个Maze节点
			Element maze= (Element)root.getElementsByTagName("Maze").item(0);
			// 通过属性（attribute）找到该节点的内容
			mTimeout= Integer.valueOf(maze.getAttribute("time-out"));
			// Coordinates pass through Utility.transform, while time-out, wait-time and frame are
			// used as written.
			mTreasureLeft= Utility.transform(mContext, Integer.valueOf(maze.getAttribute("treasure-left")).intValue());
			mTreasureTop= Utility.transform(mContext, Integer.valueOf(maze.getAttribute("treasure-top")).intValue());
			// getIdentifier returns 0 when no drawable has that name.
			mBackgroundResId= res.getIdentifier(maze.getAttribute("background"), "drawable", "com.eltavan.maze");
			mShapeResId= res.getIdentifier(maze.getAttribute("shape"), "drawable", "com.eltavan.maze");
			// 获取所有Obstacle节点
			NodeList items= root.getElementsByTagName("Obstacle");
			// getElementsByTagName finds Obstacle elements anywhere under the root in document
			// order, and the array is sized to their count.
			mStones= new Stone[items.getLength()];
			for (int i = 0; i < items.getLength(); i++) {
				mStones[i]= new Stone();
				Element item = (Element)items.item(i);
				String motion_type= item.getAttribute("motion-type");
				mStones[i].motionType= MotionType.fromString(motion_type);
				mStones[i].minX= Utility.transform(mContext, Integer.valueOf(item.getAttribute("motion-left")).intValue());
				mStones[i].minY= Utility.transform(mContext, Integer.valueOf(item.getAttribute("motion-top")).intValue());
				mStones[i].maxX= Utility.transform(mContext, Integer.valueOf(item.getAttribute("motion-right")).intValue());
				mStones[i].maxY= Utility.transform(mContext, Integer.valueOf(item.getAttribute("motion-bottom")).intValue());
				mStones[i].initLeft= Utility.transform(mContext, Integer.valueOf(item.getAttribute("x")).intValue());
				mStones[i].initTop= Utility.transform(mContext, Integer.valueOf(item.getAttribute("y")).intValue());
				mStones[i].step= Utility.transform(mContext, Integer.valueOf(item.getAttribute("step")).intValue());
				mStones[i].waitTime= Integer.valueOf(item.getAttribute("wait-time"));
				String direction= item.getAttribute("direction");
				mStones[i].initDirection= Direction.fromString(direction);
				mStones[i].frame= Integer.valueOf(item.getAttribute("frame"));
				// The search runs only under this obstacle, so each stone gets only its own
				// FrameImage children, in order.
				NodeList frame_images = item.getElementsByTagName("FrameImage");
				mStones[i].frames= new int[frame_images.getLength()];
				for (int j = 0; j < frame_images.getLength(); j++) {
					Element frame_image= (Element)frame_images.item(j);
					String src = frame_image.getAttribute("src");
					mStones[i].frames[j]= res.getIdentifier(src, "drawable", "com.eltavan.maze");
				}
				// init runs only after every field of the stone, frames included, has been filled
				// in.
				mStones[i].init(mContext);
			}
		}
		catch (java.io.IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resetConfig() {
    	// Calls init again on each parsed stone, reusing the stored values without reading the XML
    	// again.
    	for (int i = 0; i < mStones.length; i++) {
			mStones[i].init(mContext);
		}
	}
}
