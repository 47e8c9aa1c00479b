/*
 * Holds public, reassignable references to an M3G world, group and root object, plus players.
 */
package bowling;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

final class SceneData
{
	public World	world	= null;
	public Group	group	= null;
	public Object3D	rootObject	= null;
	/**
	 * Fixed at eight slots, each null until assigned.
	 */
	public AnimationPlayer[] entries = new AnimationPlayer[8];
}
