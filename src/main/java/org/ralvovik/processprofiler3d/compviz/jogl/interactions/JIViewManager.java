/*
 * Swaps the camera interaction registered with the interaction manager while keeping the same
 * JoglCamera. The cycle runs Orbit to Demo to Free to Orbit, and VR goes to Free. Init is deferred
 * to the first UpdateScene call: it loads the icon textures, places a textured GUI button and
 * records the starting camera mode and pose for ResetCamera. The switch key, or a left click
 * released on the button, calls SwitchCameraMode and sets bUpdateScene. ShouldAnimate reports that
 * flag until the next UpdateScene clears it. The VR mode callbacks enter the VR camera (mode 3)
 * and leave it through the normal cycle.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.prefs.Preferences;

import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiTexturedRect;
import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraDemo;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraInterpolator;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraOrbit;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraVR;
import org.ralvovik.processprofiler3d.compviz.vr.IVRModeListener;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.gldatastructures.JoglTextureDelayedLoad;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.interactions.JICameraFree;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

/**
 * Handles basic view interactions such as the "reset" and "switch camera".
 *
 */
public class JIViewManager extends JoglInteraction implements IVRModeListener {

    protected JoglInteractionManager iman;
    protected JoglScene scene;
    protected JSOGraphicalUserInterface gui;
    /**
     * Stays true until Init has run, so UpdateScene performs the GUI and texture setup on the
     * first frame rather than in the constructor.
     */
    protected boolean bInit = true;
    protected JoglTexture icoCamDemo, icoCamFree, icoCamOrbit;
    protected JoglGuiTexturedRect btnCam;
    /**
     * Uses the ids of getCameraModelId: 0 Free, 1 Orbit, 2 Demo, 3 VR, -1 none.
     */
    protected int initCameraMode = 0;
    /**
     * These three vectors stay ZERO until Init copies them from the camera, so ResetCamera before
     * Init would move the camera to the origin.
     */
    protected JoglVectord3 initCameraPos = JoglVectord3.ZERO;
    protected JoglVectord3 initCameraDir = JoglVectord3.ZERO;
    protected JoglVectord3 initCameraDirU = JoglVectord3.ZERO;

    public JIViewManager(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui) {
        super();

        this.iman = iman;
        this.scene = scene;
        this.gui = gui;

        setZLevel(-200);

        // The stored "TextSize" preference is read from the node of JIPSENView's package,
        // defaulting to "1.25". It is parsed into the static JoglGuiStyle.textScale, which every
        // GUI style shares. A stored value that is not a number makes Double.parseDouble throw
        // NumberFormatException here.
        String baseTextSize = "1.25";
        Preferences prefs = Preferences.userNodeForPackage(JIPSENView.class);
        baseTextSize = prefs.get("TextSize", baseTextSize);
        JoglGuiStyle.textScale = Double.parseDouble(baseTextSize);

    }

    public void Init() {

        //Load textures
        icoCamDemo = new JoglTextureDelayedLoad(scene, "/org/ralvovik/processprofiler3d/compviz/jogl/resources/IcoCameraDemoA.tga");
        icoCamFree = new JoglTextureDelayedLoad(scene, "/org/ralvovik/processprofiler3d/compviz/jogl/resources/IcoCameraFreeA.tga");
        icoCamOrbit = new JoglTextureDelayedLoad(scene, "/org/ralvovik/processprofiler3d/compviz/jogl/resources/IcoCameraOrbitA.tga");
        JoglResourceManager.AddResource("IconCameraDemo", icoCamDemo);
        JoglResourceManager.AddResource("IconCameraFree", icoCamFree);
        JoglResourceManager.AddResource("IconCameraOrbit", icoCamOrbit);

        //Add GUI views
        btnCam = new JoglGuiTexturedRect();
        // The third value is divided by the GUI aspect ratio so it matches the fourth on screen.
        // For example, at aspect 1.6 it becomes 0.125 / 1.6 = 0.078125.
        btnCam.setRect(-0.875f, 0.825f, 0.125f / (float) gui.getAspect(), 0.125f);
        btnCam.setCanTouch(true);
        // Init expects a camera interaction to be registered already, because its camera is read
        // below to capture the starting pose.
        JICameraBase camInteraction = getCameraInteraction();
        updateCamButtonTex(camInteraction);

        // Captures the mode and pose that ResetCamera later restores.
        initCameraMode = getCameraModelId();
        initCameraPos = camInteraction.getCamera().GetPosition();
        initCameraDir = camInteraction.getCamera().GetLookDir();
        initCameraDirU = camInteraction.getCamera().GetUpDir();

        gui.AddGuiObject(btnCam);

        // Cleared only after setup, so later UpdateScene calls do not reload textures or add a
        // second button.
        bInit = false;

    }

    /**
     * Picks the icon that matches the interaction type. A VR interaction matches none of the
     * branches, so the button keeps its previous icon. After Dispose has nulled btnCam, this does
     * nothing.
     */
    private void updateCamButtonTex(JICameraBase camInteraction) {
        if (btnCam != null) {
            if (camInteraction instanceof JICameraOrbit) {
                btnCam.setTex(icoCamOrbit);
            } else if (camInteraction instanceof JICameraDemo) {
                btnCam.setTex(icoCamDemo);
            } else if (camInteraction instanceof JICameraFree) {
                btnCam.setTex(icoCamFree);
            }
        }
    }

    public void Dispose() {
        gui.RemoveGuiObject(btnCam);
        btnCam = null;
    }

    /**
     * Set by the input handlers after a switch and cleared by UpdateScene, so ShouldAnimate asks
     * for exactly one more update.
     */
    protected boolean bUpdateScene = false;

    public boolean ShouldAnimate() {
        return bUpdateScene;
    }

    public void UpdateScene(JoglScene scene) {
        if (bInit) {
            Init();
        }
        bUpdateScene = false;
    }


    /**
     * Searches in the fixed order Orbit, Free, Demo, VR and returns the first one registered, or
     * null if none is. The Switch methods rely on this lookup to find the interaction they
     * replace.
     */
    public JICameraBase getCameraInteraction(){
        JICameraOrbit jcio = (JICameraOrbit) iman.findInteraction(JICameraOrbit.class);
        if (jcio != null) {
            return jcio;
        }
        JICameraFree jio = (JICameraFree) iman.findInteraction(JICameraFree.class);
        if (jio != null) {
            return jio;
        }
        JICameraDemo jiod = (JICameraDemo) iman.findInteraction(JICameraDemo.class);
        if (jiod != null) {
           return jiod;
        }
        JICameraVR jivr = (JICameraVR) iman.findInteraction(JICameraVR.class);
        if (jivr != null) {
            return jivr;
        }
        return null;
    }

    /**
     * Uses the same precedence as getCameraInteraction, so the name always describes the
     * interaction that method returns.
     */
    public String getCameraModelName(){
        JICameraOrbit jcio = (JICameraOrbit) iman.findInteraction(JICameraOrbit.class);
        if (jcio != null) {
            return "Orbit";
        }
        JICameraFree jio = (JICameraFree) iman.findInteraction(JICameraFree.class);
        if (jio != null) {
            return "Free";
        }
        JICameraDemo jiod = (JICameraDemo) iman.findInteraction(JICameraDemo.class);
        if (jiod != null) {
            return "Demo";
        }
        JICameraVR jivr = (JICameraVR) iman.findInteraction(JICameraVR.class);
        if (jivr != null) {
            return "VR";
        }
        return "None";
    }

    /**
     * These ids are the values SwitchCameraMode(int) accepts and Init stores in initCameraMode.
     */
    public int getCameraModelId(){
        JICameraOrbit jcio = (JICameraOrbit) iman.findInteraction(JICameraOrbit.class);
        if (jcio != null) {
            return 1;
        }
        JICameraFree jio = (JICameraFree) iman.findInteraction(JICameraFree.class);
        if (jio != null) {
            return 0;
        }
        JICameraDemo jiod = (JICameraDemo) iman.findInteraction(JICameraDemo.class);
        if (jiod != null) {
            return 2;
        }
        JICameraVR jivr = (JICameraVR) iman.findInteraction(JICameraVR.class);
        if (jivr != null) {
            return 3;
        }
        return -1;
    }


    @Override
    public boolean keyPressed(JoglInputKeyEvent evt) {

        // Always returns false, so the key is never reported as handled, even after a switch.
        if (evt.getKeyCode() == PP3DKeyBindings.SwitchCameraMode) {
            SwitchCameraMode();
            bUpdateScene = true;
        }

        return false;
    }

    @Override
    public boolean mousePressed(JoglInputMouseEvent e) {
        // A left press on the button returns true to claim it, but the switch waits for the
        // release in mouseReleased.
        if (e.getButton() == 1) {
            JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
            if (jgo == btnCam) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(JoglInputMouseEvent e) {
        if (e.getButton() == 1) {
            JoglGuiObject jgo = gui.GetObjectFromPos(e.getX(), e.getY());
            if (jgo == btnCam) {
                SwitchCameraMode();
                bUpdateScene = true;
                return true;
            }
        }
        return false;

    }

    /**
     * The pose is written to the current camera first. SwitchCameraMode(int) then reuses that same
     * JoglCamera, so the restored pose carries into the initial mode, and Orbit or Demo derive
     * their focus from it.
     */
    public void ResetCamera(){
        JICameraBase camInteraction = getCameraInteraction();
        camInteraction.getCamera().SetPosition(initCameraPos);
        camInteraction.getCamera().SetLookDir(initCameraDir, initCameraDirU);
        SwitchCameraMode(initCameraMode);
    }

    public void SwitchCameraMode() {

        JICameraBase camInteraction = getCameraInteraction();

        if (camInteraction != null) {

            // Any registered interpolator is removed before the switch, so no camera interpolation
            // stays registered across it.
            JICameraInterpolator jici = (JICameraInterpolator) iman.findInteraction(JICameraInterpolator.class);
            if (jici != null) {
                iman.removeInteraction(jici);
            }

            // The old interaction is removed before a new one is added, so getCameraInteraction
            // afterwards finds only the replacement. For example, Free is replaced by Orbit.
            iman.removeInteraction(camInteraction);

            if (camInteraction instanceof JICameraOrbit) {
                camInteraction = SwitchToCameraModeDemo(camInteraction.getCamera());
            } else if (camInteraction instanceof JICameraDemo) {
                camInteraction = SwitchToCameraModeFree(camInteraction.getCamera());
            } else if (camInteraction instanceof JICameraFree) {
                camInteraction = SwitchToCameraModeOrbit(camInteraction.getCamera());
            } else if (camInteraction instanceof JICameraVR) {
                camInteraction = SwitchToCameraModeFree(camInteraction.getCamera());
            }

            updateCamButtonTex(camInteraction);

        }

    }

    /**
     * Mode 0 gives Free, 1 Orbit, 2 Demo and 3 VR. Any other value removes the current camera
     * interaction without adding one, and the button keeps its old icon.
     */
    public void SwitchCameraMode(int mode) {

        JICameraBase camInteraction = getCameraInteraction();

        if (camInteraction != null) {

            JICameraInterpolator jici = (JICameraInterpolator) iman.findInteraction(JICameraInterpolator.class);
            if (jici != null) {
                iman.removeInteraction(jici);
            }

            iman.removeInteraction(camInteraction);

            if (mode == 0) {
                camInteraction = SwitchToCameraModeFree(camInteraction.getCamera());
            } else if (mode == 1) {
                camInteraction = SwitchToCameraModeOrbit(camInteraction.getCamera());
            } else if (mode == 2) {
                camInteraction = SwitchToCameraModeDemo(camInteraction.getCamera());
            } else if (mode == 3) {
                camInteraction = SwitchToCameraModeVR(camInteraction.getCamera());
            }

            updateCamButtonTex(camInteraction);
        }

    }

    /**
     * Code to switch the camera interaction to a different setting, while maintaining the position and orientation of the
     * previous interaction.
     * When entering orbit or demo mode, the camera focus is set at the intersection of the look direction with the
     * ground plane, or at a fixed distance if the camera looks horizontally.
     *
     * @param cam Original camera that the old camera interaction was manipulating.
     * @return The new camera interaction that was instantiated.
     */
    public JICameraBase SwitchToCameraModeFree(JoglCamera cam) {
        JICameraFree jcf = new JICameraFree(cam);
        iman.addInteraction(jcf);
        // Pitch and yaw are copied from the camera and roll is forced to 0, so the free view
        // starts facing where the old one faced.
        jcf.setPitchYawRoll(cam.GetPitch(), cam.GetYaw(), 0);
        return jcf;
    }

    public JICameraBase SwitchToCameraModeOrbit(JoglCamera cam) {
        JICameraOrbit jco = new JICameraOrbit(cam);
        iman.addInteraction(jco);
        double diry = cam.GetLookDir().getY();
        // The focus is placed where the look ray meets the plane y = 0, at t = -posY / dirY. For
        // example, posY 100 and dirY -0.5 give t = 200, so the focus is position plus 200 times
        // the look direction, which has y 0. If the ray points away from the plane, t is negative
        // and the focus lies behind the camera.
        if (diry != 0) {
            double disty = -cam.GetPosition().getY();
            JoglVectord3 v = JoglVectord3.Add(cam.GetPosition(), JoglVectord3.Multiply(cam.GetLookDir(), disty / diry));
            jco.setCamFocus(v, cam.GetPosition());
        } else {
            // When looking exactly horizontally the ray never meets the plane, so the focus is
            // placed 500 units ahead instead.
            double dist = 500;
            JoglVectord3 v = JoglVectord3.Add(cam.GetPosition(), JoglVectord3.Multiply(cam.GetLookDir(), dist));
            jco.setCamFocus(v, cam.GetPosition());
        }
        return jco;
    }

    public JICameraBase SwitchToCameraModeDemo(JoglCamera cam) {
        // Uses the same focus rule as Orbit, but the demo interaction also receives the
        // interaction manager and the scene.
        JICameraDemo jco = new JICameraDemo(iman, cam, scene);
        iman.addInteraction(jco);
        double diry = cam.GetLookDir().getY();
        if (diry != 0) {
            double disty = -cam.GetPosition().getY();
            JoglVectord3 v = JoglVectord3.Add(cam.GetPosition(), JoglVectord3.Multiply(cam.GetLookDir(), disty / diry));
            jco.setCamFocus(v, cam.GetPosition());
        } else {
            double dist = 500;
            JoglVectord3 v = JoglVectord3.Add(cam.GetPosition(), JoglVectord3.Multiply(cam.GetLookDir(), dist));
            jco.setCamFocus(v, cam.GetPosition());
        }
        return jco;
    }

    public JICameraBase SwitchToCameraModeVR(JoglCamera cam) {
        // Sets up the VR interaction like the free one, with copied pitch and yaw and zero roll.
        JICameraVR jcf = new JICameraVR(cam);
        iman.addInteraction(jcf);
        jcf.setPitchYawRoll(cam.GetPitch(), cam.GetYaw(), 0);
        return jcf;
    }

    @Override
    public void OnVRModeActivated() {
        SwitchCameraMode(3);
    }

    @Override
    public void OnVRModeDeactivated() {
        // The cycle sends a VR interaction to Free, so leaving VR always lands in Free mode rather
        // than the mode used before.
        SwitchCameraMode();
    }
}
