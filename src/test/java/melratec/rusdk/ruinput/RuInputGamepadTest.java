/*
 * Checks how RuInputGamepad picks game controllers from the devices that the Robolectric
 * InputManager shadow lists, hands each out once, and reports axis ranges. plug registers a device
 * with the given sources and three motion ranges. AXIS_X and AXIS_RZ take the given axis source,
 * while AXIS_Y always comes from the touchpad, so a device reports axes only when its axis source
 * is the joystick.
 */
package melratec.rusdk.ruinput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;

@RunWith(RobolectricTestRunner.class)
public class RuInputGamepadTest
{
	private final ShadowInputManager m_input = shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class));

	private void plug(int id, int sources, int axisSource)
	{
		m_input.addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName("pad" + id).setSources(sources)
				.addMotionRange(MotionEvent.AXIS_X, axisSource, -1f, 1f, 0f, 0f, 0f)
				.addMotionRange(MotionEvent.AXIS_RZ, axisSource, 0f, 255f, 0f, 0f, 0f)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_TOUCHPAD, 0f, 9f, 0f, 0f, 0f)
				.build());
	}

	@Test
	public void assignsEachJoystickOnceAndDropsUnplugged()
	{
		RuInputGamepad pads = new RuInputGamepad();
		assertTrue(pads.m_bInterfaceAvailable);
		// Device 7 is a joystick and gamepad whose axes come from the touchpad, device 8 a
		// joystick with joystick axes, and device 9 a keyboard.
		plug(7, InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD, InputDevice.SOURCE_TOUCHPAD);
		plug(8, InputDevice.SOURCE_JOYSTICK, InputDevice.SOURCE_JOYSTICK);
		plug(9, InputDevice.SOURCE_KEYBOARD, InputDevice.SOURCE_KEYBOARD);

		assertEquals(2, pads.UpdateGamepadsAvailable());
		// Only 7 and 8 count; the keyboard is not tracked at all.
		assertFalse(pads.GetDeviceExists(9));
		// The pad that reports joystick axes comes first.
		assertEquals(8, pads.AssignUnusedDevice(0));
		assertEquals(1, pads.UpdateGamepadsAvailable());
		assertEquals(7, pads.AssignUnusedDevice(1));
		// Each assignment lowers the available count by one; once both devices are taken, a third
		// slot gets -1.
		assertEquals(-1, pads.AssignUnusedDevice(2));
		assertEquals(0, pads.UpdateGamepadsAvailable());

		assertArrayEquals(new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_RZ }, pads.GetAxisIndices(8));
		assertArrayEquals(new float[] { -1f, 0f }, pads.GetAxisMins(8), 0f);
		assertArrayEquals(new float[] { 1f, 255f }, pads.GetAxisMaxes(8), 0f);
		// Only ranges reported with a joystick source are listed, in the order X then RZ, with
		// their min and max; AXIS_Y and every axis of device 7 are left out.
		assertEquals(0, pads.GetAxisIndices(7).length);
		// An untracked device gives null, not an empty array.
		assertNull(pads.GetAxisMins(9));

		m_input.removeInputDevice(8);
		// After device 8 is unplugged, a refresh drops it and its axis data, while the
		// still-plugged device 7 remains.
		assertEquals(0, pads.UpdateGamepadsAvailable());
		assertFalse(pads.GetDeviceExists(8));
		assertNull(pads.GetAxisMaxes(8));
		assertTrue(pads.GetDeviceExists(7));
	}
}
