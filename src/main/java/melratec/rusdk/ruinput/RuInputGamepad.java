package melratec.rusdk.ruinput;

import android.util.Log;
import android.view.InputDevice;
import android.view.InputDevice.MotionRange;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Tracks gamepads reported by the platform. Device records persist across refreshes so an assigned
 * gamepad keeps its in-use flag while it stays connected.
 */
public class RuInputGamepad {

	/*** Members ***/

	public boolean		m_bInterfaceAvailable;

	/** Structure describing a Gamepad device. */
	public class RuInputGamepadDevice
	{
		/**
		 * Set once the device is handed out by AssignUnusedDevice; nothing shown here clears it,
		 * so a device is assigned at most once while it stays in the list.
		 */
		public boolean			m_bInUse;
		/**
		 * Cleared at the start of each refresh and set again only for devices still reported;
		 * records left false are removed.
		 */
		public boolean			m_bConnected;
		public InputDevice		m_device;
		/**
		 * Parallel to the min and max arrays: entry k of each describes the same axis.
		 */
		public int[]			m_gamepadAxisIndices;
		public float[]			m_gamepadAxisMinVals;
		public float[]			m_gamepadAxisMaxVals;

		/** Constructor */
		RuInputGamepadDevice()
		{
			m_bInUse = false;
			m_bConnected = false;
			m_device = null;
			m_gamepadAxisIndices = null;
			m_gamepadAxisMinVals = null;
			m_gamepadAxisMaxVals = null;
		}
	}

	/**
	 * Devices with a motion range of the requested source sit at the front, so AssignUnusedDevice
	 * prefers them.
	 */
	public Vector<RuInputGamepadDevice> m_devices;

	/*** Functions ***/

	/** Constructor */
	public RuInputGamepad()
	{
		m_devices = new Vector<RuInputGamepadDevice>();
		m_bInterfaceAvailable = false;

		// Check via reflection whether the input API is available.
		try  {
			// The presence of keyCodeToString is used as the marker that the gamepad input API
			// exists on this platform level.
			if (KeyEvent.class.getMethod("keyCodeToString", int.class) != null)
				m_bInterfaceAvailable = true;

		} catch (NoSuchMethodException e) {
			m_bInterfaceAvailable = false;
		}
	}

	/**
	 * Returns the gamepad axis indices for a particular joystick.
	 * @param deviceId The device ID of the gamepad.
	 * @return The indices of the axes associated with this gamepad.
	 */
	public int[] GetAxisIndices(int deviceId)
	{
		// Every record holds a non-null device, since updateBySource never stores one without it.
		// Returns null when the ID is not tracked.
		for (int i = 0; i < m_devices.size(); ++i)
			if (m_devices.elementAt(i).m_device.getId() == deviceId)
				return m_devices.elementAt(i).m_gamepadAxisIndices;

		return null;
	}

	/**
	 * Returns the gamepad axis minimums for a particular joystick.
	 * @param deviceId The device ID of the joystick.
	 * @return The minimum axis values associated with this gamepad.
	 */
	public float[] GetAxisMins(int deviceId)
	{
		for (int i = 0; i < m_devices.size(); ++i)
			if (m_devices.elementAt(i).m_device.getId() == deviceId)
				return m_devices.elementAt(i).m_gamepadAxisMinVals;

		return null;
	}

	/**
	 * Returns the gamepad axis maxima for a particular joystick.
	 * @param deviceId The device ID of the joystick.
	 * @return The maximum axis values associated with the joystick.
	 */
	public float[] GetAxisMaxes(int deviceId)
	{
		for (int i = 0; i < m_devices.size(); ++i)
			if (m_devices.elementAt(i).m_device.getId() == deviceId)
				return m_devices.elementAt(i).m_gamepadAxisMaxVals;

		return null;
	}

	/**
	 * True when the ID is in the tracked list, whether or not it has been assigned.
	 */
	public boolean GetDeviceExists(int deviceId)
	{
		for (int i = 0; i < m_devices.size(); ++i)
			if (m_devices.elementAt(i).m_device.getId() == deviceId)
				return true;

		return false;
	}

	/**
	 * Searches for available Gamepad, assigning one to the RuInput index requested.
	 * @param ruIdx The index that needs to be connected to a joystick.
	 * @return The device ID of the joystick that was assigned, or -1 if the
	 * 	request failed.
	 */
	public int AssignUnusedDevice(int ruIdx)
	{
		// Find an available joystick, connect it to RuInput.
		for (int i = 0; i < m_devices.size(); ++i)
		{
			// Grab index if not in use.
			if (!m_devices.elementAt(i).m_bInUse)
			{
				// Marked before returning, so a repeated call hands out a different device. With
				// none free the result is -1.
				m_devices.elementAt(i).m_bInUse = true;

				Log.d("RuInputGamepad", "Assigning gamepad to RuGamepadIndex: " + ruIdx +
						" Name: " + m_devices.elementAt(i).m_device.getName());
				return m_devices.elementAt(i).m_device.getId();
			}
		}

		return -1;
	}

	/**
	 * Refreshes the connected Gamepads and counts the ones not yet assigned.
	 * @return How many connected Gamepads are not in use.
	 */
	public int UpdateGamepadsAvailable()
	{
		// Without the input API nothing is queried and no device counts as available.
		if(m_bInterfaceAvailable == false)
			return 0;

		// Refreshing first drops unplugged devices, so the count covers only currently connected
		// ones.
		updateBySource(InputDevice.SOURCE_JOYSTICK);

		int iTotalDevices = 0;
		for (int i = 0; i < m_devices.size(); ++i)
			if (!m_devices.elementAt(i).m_bInUse)
				iTotalDevices++;

		return iTotalDevices;
	}

	public void updateBySource(int sourceType)
	{

		// disconnect all connected devices.
		for (int i = 0; i < m_devices.size(); ++i)
			m_devices.elementAt(i).m_bConnected = false;

		// do a check here for devices that are already in our bag.

		int[] deviceIds = InputDevice.getDeviceIds();
		for (int i = 0;  i < deviceIds.length; i++)
		{
			InputDevice dev = InputDevice.getDevice(deviceIds[i]);
			int iSrcs = dev.getSources();
			// Strips the low byte of class bits so only the specific source bits are matched
			// against sourceType.
			iSrcs &= ~InputDevice.SOURCE_CLASS_MASK; //remove the class bits. since we parse by class

			if ((iSrcs & sourceType) != 0)
			{
				RuInputGamepadDevice currDev = null;

				// This device may have been previously connected. lets try to keep its settings
				for (int j = 0; j < m_devices.size() && currDev == null; ++j)
				{
					// Matching by ID keeps the existing in-use flag and axis arrays; only the
					// InputDevice reference is replaced.
					if (m_devices.elementAt(j).m_device.getId() ==  dev.getId())
					{
						currDev = m_devices.elementAt(j);

						// refresh this component
						currDev.m_device = dev;
						currDev.m_bConnected = true;
					}
				}

				// new device detected, lets put it into our list
				if (currDev == null)
				{
					// Axis arrays are filled only for new devices; a reconnected device keeps the
					// arrays it was given when first seen.
					RuInputGamepadDevice newDev = new RuInputGamepadDevice();
					newDev.m_device = dev;
					newDev.m_bConnected = true;

					String deviceInfoText =
							"Found joystick (src: " + iSrcs + ") : "	+
									dev.getName() + ", ID: " + dev.getId() + "\n";

					deviceInfoText += discoverJoystickInfo( newDev, sourceType);
					Log.d("RuInputGamepad", deviceInfoText);

					boolean bHasJoySource = false;
					for (Iterator<MotionRange> arraySzIterator = dev.getMotionRanges().iterator();
							arraySzIterator.hasNext(); )
					{
						MotionRange range = arraySzIterator.next();
						if (range.getSource() == sourceType){
							bHasJoySource = true;
							break;
						}
					}

					// Inserting at index 0 puts devices that report axes of this source ahead of
					// those that only match by source bits.
					if (bHasJoySource)
						m_devices.insertElementAt(newDev, 0);
					else
						m_devices.add(newDev);

				}
			}
		}

		// remove devices that are no longer connected.
		for (int i = 0; i < m_devices.size(); ) {
			// Index advances only when nothing is removed, because removal shifts the next element
			// into slot i.
			if (!m_devices.elementAt(i).m_bConnected) {
				Log.d("RuInputGamepad", "Disconneced Device: " +
						m_devices.elementAt(i).m_device.getName() + "\n");
				m_devices.remove(i);
			} else
				++i;
		}
	}

	/**
	 * Collects the axis information of a joystick.
	 * @param ruDev The joystick to fill in information for.
	 * @param sourceType The SOURCE_ value being checked.
	 * @return Information the Gamepad Device discovered.
	 */
	public String discoverJoystickInfo(RuInputGamepadDevice ruDev, int sourceType)
	{
		String infoString = "";
		InputDevice dev = ruDev.m_device;
		List<MotionRange> ranges = dev.getMotionRanges();

		int arrayCount = 0;
		infoString += "\tAxes:\n";

		for (Iterator<MotionRange> arraySzIterator = ranges.iterator(); arraySzIterator.hasNext(); )
		{
			MotionRange range = arraySzIterator.next();

			// The array size counts ranges whose source equals sourceType, as the fill loop below
			// does.
			boolean bIsDevice = (range.getSource() == sourceType);
			infoString += "\t\t" + MotionEvent.axisToString(range.getAxis()) + ", Src: " +
					range.getSource() +
					", Range: [" + range.getMin() + ", " + range.getMax() + "]" +
					(bIsDevice ? "" : " - Ignored") +
					"\n";

			if (bIsDevice)
				arrayCount++;
		}

		infoString += "\tNum useful axes found " + arrayCount + "\n";
		// Arrays are sized to the matching ranges, e.g. 6 joystick axes out of 8 ranges gives
		// length 6. They are empty when none match.
		ruDev.m_gamepadAxisIndices = new int[arrayCount];
		ruDev.m_gamepadAxisMinVals = new float[arrayCount];
		ruDev.m_gamepadAxisMaxVals = new float[arrayCount];
		int arrayIndex = 0;
		for (Iterator<MotionRange> arraySzIterator = ranges.iterator(); arraySzIterator.hasNext(); )
		{
			MotionRange range = arraySzIterator.next();

			if (range.getSource() == sourceType)
			{
				ruDev.m_gamepadAxisIndices[arrayIndex] = range.getAxis();
				ruDev.m_gamepadAxisMinVals[arrayIndex] = range.getMin();
				ruDev.m_gamepadAxisMaxVals[arrayIndex] = range.getMax();
				arrayIndex++;
			}

		}

		return infoString;
	}

}
