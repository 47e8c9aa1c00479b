/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which MicroEmulator lacks and no
 * registry serves. One blank node answers to every scene type: it keeps what
 * is set on it and draws nothing. Its one animation track is itself, as
 * controller and as a 2000 ms keyframe sequence.
 */
package javax.microedition.m3g;

import java.util.Vector;

class BlankNode implements World, Camera, AnimationController, AnimationTrack,
        KeyframeSequence, Background
{
    private int userID;
    private BlankNode parent;
    private Vector children = new Vector();
    private boolean rendering = true;
    private float[] translation = new float[3];
    private float[] orientation = new float[4];
    private float[] projection = { 60.0F, 1.0F, 0.1F, 100.0F };
    private float speed = 1.0F;
    private float weight = 1.0F;
    private Camera activeCamera;

    BlankNode(int userID)
    {
        this.userID = userID;
    }

    /** The descendant with that id; a new blank child where there is none. */
    public Object3D find(int id)
    {
        // An id that is not found adds and returns a new blank child in this stub, unlike M3G,
        // where find gives null.
        Object3D found = lookup(id);
        if (found == null)
        {
            BlankNode child = new BlankNode(id);
            addChild(child);
            found = child;
        }
        return found;
    }

    private Object3D lookup(int id)
    {
        if (userID == id)
        {
            return this;
        }
        for (int i = 0; i < children.size(); i++)
        {
            Object3D found = ((BlankNode)children.elementAt(i)).lookup(id);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    public Object3D duplicate()
    {
        BlankNode copy = new BlankNode(userID);
        copy.rendering = rendering;
        copy.translation = (float[])translation.clone();
        copy.orientation = (float[])orientation.clone();
        copy.projection = (float[])projection.clone();
        copy.speed = speed;
        copy.weight = weight;
        for (int i = 0; i < children.size(); i++)
        {
            copy.addChild((Node)((BlankNode)children.elementAt(i)).duplicate());
        }
        return copy;
    }

    public int animate(int time) { return 0; }
    public int getAnimationTrackCount() { return 1; }
    public AnimationTrack getAnimationTrack(int index) { return this; }
    public AnimationController getController() { return this; }
    public KeyframeSequence getKeyframeSequence() { return this; }
    public int getDuration() { return 2000; }

    public Node getParent() { return parent; }
    public void setRenderingEnable(boolean enable) { rendering = enable; }
    public boolean isRenderingEnabled() { return rendering; }

    public void setTranslation(float tx, float ty, float tz)
    {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void translate(float tx, float ty, float tz)
    {
        setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
    }

    public void getTranslation(float[] xyz)
    {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setOrientation(float angle, float ax, float ay, float az)
    {
        orientation[0] = angle;
        orientation[1] = ax;
        orientation[2] = ay;
        orientation[3] = az;
    }

    public void getOrientation(float[] angleAxis)
    {
        System.arraycopy(orientation, 0, angleAxis, 0, 4);
    }

    /**
     * This stub ignores the rotation, unlike M3G, which composes it into the node's orientation.
     */
    public void postRotate(float angle, float ax, float ay, float az) {}

    public void addChild(Node child)
    {
        BlankNode node = (BlankNode)child;
        // A child that already has a parent is moved here, unlike M3G Group.addChild, which throws
        // IllegalArgumentException.
        if (node.parent != null)
        {
            node.parent.removeChild(node);
        }
        node.parent = this;
        children.addElement(node);
    }

    public void removeChild(Node child)
    {
        if (children.removeElement(child))
        {
            ((BlankNode)child).parent = null;
        }
    }

    public int getChildCount() { return children.size(); }
    public Node getChild(int index) { return (Node)children.elementAt(index); }

    public void setActiveCamera(Camera camera) { activeCamera = camera; }
    public Camera getActiveCamera() { return activeCamera; }
    public Background getBackground() { return this; }
    public void setImage(Image2D image) {}

    public int getProjection(float[] params)
    {
        if (params != null)
        {
            System.arraycopy(projection, 0, params, 0, 4);
        }
        return 50;
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
        projection = new float[] { fovy, aspectRatio, near, far };
    }

    public void setActiveInterval(int start, int end) {}
    /**
     * The position is ignored here, unlike M3G, which sets the controller's reference point.
     */
    public void setPosition(float sequenceTime, int worldTime) {}
    public float getSpeed() { return speed; }
    public void setSpeed(float speed, int worldTime) { this.speed = speed; }
    public float getWeight() { return weight; }
    public void setWeight(float weight) { this.weight = weight; }
}
