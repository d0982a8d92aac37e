// Stand-in for the 3D engine: the Swing component that shows a scene through a JOGL GL2 canvas.
// Frames are drawn on demand (after input, for queued pre-render tasks, or while an interaction
// animates): queued input goes to the interactions, then pre-render tasks run, every interaction
// updates the scene, and the scene is drawn with the camera into the window (or, in VR mode, by the
// VR adapter set on the interaction manager).
package org.ralvovik.visualisation3d;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTarget;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseWheelEvent;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;
import org.ralvovik.visualisation3d.utils.IVRAdapter;

public class JoglPanel extends JPanel implements GLEventListener {
	public Vector<JoglPreRenderTask> prerenderTasks = new Vector<JoglPreRenderTask>();
	private final JoglGraphicsSettings settings = new JoglGraphicsSettings();
	private final JoglInteractionManager iman = new JoglInteractionManager(this);
	private GLCanvas canvas;
	private volatile JoglCamera cam;
	private volatile JoglScene scene;
	private volatile boolean dirty = true, running = true;
	private int width = 1, height = 1;
	/** Context whose GL objects all panels share, as the resource manager caches them process-wide. */
	private static GLAutoDrawable shared;

	/** The window's default framebuffer, sized by reshape. */
	private final JoglRenderTarget window = new JoglRenderTarget() {
		public void Bind(GraphicsPipeline pipe) { pipe.gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, pipe.gl.getContext().getDefaultDrawFramebuffer()); }
		public void Unbind(GraphicsPipeline pipe) {}
		public int getWidth() { return width; }
		public int getHeight() { return height; }
	};

	public JoglPanel() {
		super(new BorderLayout());
		try {
			GLCapabilities caps = new GLCapabilities(GLProfile.get(GLProfile.GL2));
			caps.setDepthBits(24);
			caps.setDoubleBuffered(true);
			if (settings.GetAntiAliasingSamples() > 1) {
				caps.setSampleBuffers(true);
				caps.setNumSamples(settings.GetAntiAliasingSamples());
			}
			if (shared == null) {
				shared = GLDrawableFactory.getFactory(caps.getGLProfile()).createDummyAutoDrawable(null, true, caps, null);
				shared.display();
			}
			canvas = new GLCanvas(caps);
			canvas.setSharedAutoDrawable(shared);
		} catch (Throwable t) {
			System.err.println("No usable OpenGL 2 here: " + t);
			return;
		}
		canvas.addGLEventListener(this);
		add(canvas, BorderLayout.CENTER);
		AddInputListeners();
		Thread animator = new Thread(new Runnable() {
			public void run() {
				while (running) {
					if (canvas.isShowing() && (dirty || !prerenderTasks.isEmpty() || iman.ShouldAnimate())) {
						dirty = false;
						canvas.display();
					}
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "JoglPanel animator");
		animator.setDaemon(true);
		animator.start();
	}

	/** Whether JOGL found a GL2 profile and made the canvas. */
	public boolean isContextInitialized() { return canvas != null; }

	public void setCamera(JoglCamera cam) { this.cam = cam; dirty = true; }
	public void setScene(JoglScene scene) { this.scene = scene; dirty = true; }
	public JoglInteractionManager getInteractionManager() { return iman; }
	public JoglGraphicsSettings getGraphicsSettings() { return settings; }

	/** Stops drawing and lets the canvas release its GL context. */
	void Stop() {
		running = false;
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() { remove(canvas); }
		});
	}

	public void init(GLAutoDrawable d) { dirty = true; }
	public void dispose(GLAutoDrawable d) {}

	public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {
		width = Math.max(w, 1);
		height = Math.max(h, 1);
		dirty = true;
	}

	public void display(GLAutoDrawable d) {
		GL2 gl = d.getGL().getGL2();
		JoglCamera c = cam;
		JoglScene s = scene;
		if (c == null || s == null)
			return;
		c.setAspect(window.getAspect());
		GraphicsPipeline pipe = new GraphicsPipeline(gl, c, s, window, settings);
		iman.ProcessEvents();
		while (!prerenderTasks.isEmpty())
			prerenderTasks.remove(0).Execute(pipe);
		iman.UpdateScene(s);
		IVRAdapter vr = iman.vrAdapter;
		if (vr != null) {
			vr.Render(pipe);
		} else {
			window.Bind(pipe);
			window.FitViewport(pipe);
			window.setBackgroundColor(s.getBackgroundColor());
			window.Clear(pipe);
			s.Draw(pipe);
		}
		String shot = iman.screenshotPath;
		if (shot != null) {
			iman.screenshotPath = null;
			try {
				ImageIO.write(new AWTGLReadBufferUtil(gl.getGLProfile(), false).readPixelsToBufferedImage(gl, true), "png", new File(shot));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Queues an input event for the interactions under its AWT event id. */
	private void post(int id, Object ev) {
		iman.post(id, ev);
		dirty = true;
	}

	private JoglInputMouseEvent Convert(MouseEvent e) {
		return new JoglInputMouseEvent(e.getButton(), e.getX() / (double) Math.max(canvas.getWidth(), 1), e.getY() / (double) Math.max(canvas.getHeight(), 1),
				(e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0, (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0);
	}

	private void AddInputListeners() {
		canvas.setFocusable(true);
		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { post(e.getID(), new JoglInputKeyEvent(e.getKeyCode(), e.getKeyChar())); }
			public void keyReleased(KeyEvent e) { post(e.getID(), new JoglInputKeyEvent(e.getKeyCode(), e.getKeyChar())); }
			public void keyTyped(KeyEvent e) { post(e.getID(), new JoglInputKeyEvent(e.getKeyCode(), e.getKeyChar())); }
		});
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				canvas.requestFocusInWindow();
				post(e.getID(), Convert(e));
			}
			public void mouseReleased(MouseEvent e) { post(e.getID(), Convert(e)); }
			public void mouseClicked(MouseEvent e) { post(e.getID(), Convert(e)); }
			public void mouseDragged(MouseEvent e) { post(e.getID(), Convert(e)); }
			public void mouseMoved(MouseEvent e) { post(e.getID(), Convert(e)); }
			public void mouseWheelMoved(MouseWheelEvent e) {
				JoglInputMouseEvent me = Convert(e);
				post(e.getID(), new JoglInputMouseWheelEvent(e.getWheelRotation(), me.getX(), me.getY()));
			}
		};
		canvas.addMouseListener(m);
		canvas.addMouseMotionListener(m);
		canvas.addMouseWheelListener(m);
	}
}
