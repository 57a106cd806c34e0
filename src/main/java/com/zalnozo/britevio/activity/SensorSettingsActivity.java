/*
 * Drives a screen that reads a vehicle's axle and sensor-channel layout from a Bluetooth device
 * and shows it as a grid of axle tiles plus load-cell channel labels on a car frame. The user
 * drags sensor icons onto axles to add, edit or clear channel assignments. Loading is a chain of
 * requests and replies: axle count, per-axle suspensions, each axle's channel numbers and then
 * names, and finally the 4- and 6-channel load-cell numbers and names for tractor and trailer.
 * Each device callback sends the next request. The cursor currentAxle and the lists truckImages
 * and trailerImages carry state across those callbacks, using one global group index that runs
 * over the truck list first and the trailer list after it. On the channel callbacks, result code 2
 * marks an acknowledged write and starts a full reload, while Save and Cancel ask the device to
 * write or reread its flash copy.
 */
package com.zalnozo.britevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnozo.britevio.domain.Axle;
import com.zalnozo.britevio.domain.AxleSensor;
import com.zalnozo.britevio.domain.Channel;
import com.zalnozo.britevio.domain.CurrentAxle;
import com.zalnozo.britevio.domain.Sensor;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import britevio.ui.adapter.AxleSensorAdapter;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

import app.britevio.drag.AxleDragListener;

import event.ChangeSavedEvent;
import event.ResendRequestEvent;

import de.greenrobot.event.EventBus;

import kr.co.judico.britevio.R;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.ChannelDataListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;

import net.londatiga.android.QuickAction;

import net.londatiga.android.ActionItem;

import app.britevio.util.ChangesChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.askerov.dynamicgrid.DynamicGridView;

public class SensorSettingsActivity extends BaseMenuActivity implements
    BluetoothStateListener, ChannelDataListener, AxleSettingListener, PopupMenu.OnMenuItemClickListener, AxleDragListener.DragCallback, CommandResultListener, ConnectionErrorListener, DeviceInfoListener, InvalidDataListener {

  /**
   * Request code for ChannelSettingsActivity. onActivityResult dispatches its result to add, edit
   * or remove by the returned "mode" extra.
   */
  public final int channelRequestCode = 5000;
  /**
   * Request code whose OK result is passed to connectDevice.
   */
  public final int connectRequestCode = 1;
  /**
   * Request code for the system enable-Bluetooth prompt that onResume starts.
   */
  public final int enableBluetoothRequestCode = 2;

  public final int defaultCount = 5;

  /**
   * Gates the automatic connectNetworkModule call in onResume. The first resume with Bluetooth on
   * and no saved address raises it to 1, which blocks both connectNetworkModule branches on later
   * resumes of this instance.
   */
  public int connectionAttempts = 0;

  public DynamicGridView axleGrid;
  public AxleSensorAdapter axleAdapter;
  /**
   * True while the enable-Bluetooth prompt is pending, so onResume skips its checks. It is set in
   * the dialog's Yes handler and cleared by onStart and by an OK result.
   */
  public boolean bluetoothRequested;

  /**
   * 0 selects the truck list, tractor channels and head frame image; 1 selects the trailer ones.
   * Only onClickTruck and onClickTrailer change it.
   */
  public int vehicleType = 0;
  /**
   * Axle count from the device. onReceiveAxleSuspension reads at most this many suspension values,
   * and 0 ends the load without any channel requests.
   */
  public int axleCount = 0;
  /**
   * Cursor shared by the chained channel-number and channel-name callbacks. Its group runs over
   * truckImages and then trailerImages, and the results of its init and increase calls are passed
   * to requestChannelNumber and requestChannelName.
   */
  public CurrentAxle currentAxle = new CurrentAxle();
  /**
   * Set by the add, edit and remove writers to an axle index, a load-cell sensor code or a channel
   * count, depending on the path.
   */
  public int selectedAxleIndex = -1;
  /**
   * When true, the next onClickTruck moves straight on to the trailer view.
   * restoreTrailerAfterSpring sets it and onClickTrailer clears it.
   */
  public boolean returnToTrailer = false;

  /**
   * Channel numbers sent by the most recent add, edit or remove write; the remove path fills it
   * with -1 entries.
   */
  public int[] channelValues;

  /**
   * AxleSensor entries in device order, truck and trailer kept apart. A global group g maps to
   * truckImages[g] while g is below the truck size and to trailerImages[g - truckSize] otherwise;
   * with 3 truck axles, g=4 is trailer entry 1.
   */
  public List truckImages;
  public List trailerImages;

  /**
   * Load-cell channel sets read from the device, one 4-channel and one 6-channel set for each
   * vehicle. The onReceiveChannelLoadCell callbacks create them and the onReceiveStringLoadCell
   * callbacks fill in their names.
   */
  public Channel truckChannel4;
  public Channel truckChannel6;
  public Channel trailerChannel4;
  public Channel trailerChannel6;

  /**
   * Clears both axle lists and every overlay label, then points the adapter at the empty truck
   * list. A reload runs this before the suspension reply, so new entries are not appended to old
   * ones.
   */
  private void resetAxleLists() {
    truckImages.clear();
    trailerImages.clear();
    removeLoadCellViews();
    axleAdapter.set(truckImages);
  }

  /**
   * Shown when there is no Bluetooth adapter or the user declines to turn it on. OK closes the
   * activity, and the returned dialog is made non-cancelable so it cannot be dismissed any other
   * way.
   */
  private void showNoBluetoothDialog() {
    final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {

      public void onClick(final DialogInterface dialog, final int which) {
        finish();
      }
    };

    AppUtil.showAlertDialog(themedContext,
        R.string.alert_dialog_no_bt, onOk,
        AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel).setCancelable(false);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the three request codes declared above are handled; other results just reach the
    // superclass.
    switch (requestCode) {
    case connectRequestCode:
      if (resultCode == Activity.RESULT_OK) {
        connectDevice(data);
      }
      break;
    case enableBluetoothRequestCode:
      if (resultCode == Activity.RESULT_OK) {
        // Clearing the flag lets the next onResume run its connection checks now that Bluetooth is
        // on.
        bluetoothRequested = false;
      }
      break;
    case channelRequestCode:
      if (resultCode == Activity.RESULT_OK) {
        DebugManager.Companion.getInstance().i("containerView: %d", data.getIntExtra("containerView", 0));
        // The result carries back the view ids sent with the request, and they are looked up again
        // in this layout. The AxleSensor extra is null for load-cell drops, which the add and
        // remove paths treat as a load-cell write.
        final View containerView = dialogHelper.id(data.getIntExtra("containerView", 0)).getView();
        final View droppedView = dialogHelper.id(data.getIntExtra("droppedView", 0)).getView();
        final AxleSensor axleSensor = (AxleSensor) data.getSerializableExtra("axleSensor");

        // "add" comes from a drop, through showChannelSettingsForView, and "edit" from tapping an
        // axle or overlay. Any other mode is treated as removal.
        if ("add".equals(data.getStringExtra("mode"))) {
          addSensorFromIntent(containerView, droppedView, axleSensor, data);
        } else if ("edit".equals(data.getStringExtra("mode"))) {
          editSensorFromIntent(containerView, droppedView, axleSensor, data);
        } else {
          removeSensorFromIntent(containerView, droppedView, axleSensor, data);
        }
      }
    }
  }

  /**
   * Returns true when the car frame holds an overlay label tagged with an Axle of this type.
   * canDropOnView uses it to refuse a second overlay of the same type, and onClickAxle uses it to
   * decide whether to offer the axle-or-load-cell popup.
   */
  public final boolean hasAxleOfTypeInFrame(final int type) {
    final RelativeLayout carFrame = (RelativeLayout) this.dialogHelper.id(R.id.rlCarFrame).getView();

    for (int a = 0, b = carFrame.getChildCount(); a < b; a++) {
      final View carView = carFrame.getChildAt(a);

      // Overlays are recognised by a tag whose class name contains "Axle"; addLoadCellView puts
      // such a tag on every label it adds.
      if (carView.getTag() != null && carView.getTag().getClass().getName().contains("Axle")) {
        final Axle axle = (Axle) carView.getTag();

        if (axle != null && axle.type == type) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns the overlay Axle of type 9 whose overlay list has an entry with index equal to
   * position, or null. Grid clicks pass the tile position and the load-area click passes 1.
   */
  public final Axle findLoadCellOverlayAxle(final int position) {

    DebugManager.Companion.getInstance().i("findLoadCell(position=%d)", position);
    final RelativeLayout carFrame = (RelativeLayout) dialogHelper.id(R.id.rlCarFrame).getView();

    for (int a = 0, b = carFrame.getChildCount(); a < b; a++) {
      final View carView = carFrame.getChildAt(a);
      if (carView.getTag() != null && carView.getTag().getClass().getName().contains("Axle")) {
        final Axle axle = (Axle) carView.getTag();
        DebugManager.Companion.getInstance().i("Axle.type: %d", axle.type);

        if (axle.type == 9) {
          for (final Axle.Overlay overlay : axle.overlay) {
            if (position == overlay.index) {
              return axle;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the sensor code of the first overlay Axle whose type matches ax, or -1 when none is on
   * the frame. showSensorSelectionDialog2 uses it to pick the load-cell icon.
   */
  public final int findLoadedSensorId(final Axle ax) {
    DebugManager.Companion.getInstance().i("findSensorImage()");
    final RelativeLayout carFrame = (RelativeLayout) dialogHelper.id(
        R.id.rlCarFrame).getView();

    for (int a = 0, b = carFrame.getChildCount(); a < b; a++) {
      final View carView = carFrame.getChildAt(a);

      if (carView.getTag() != null && carView.getTag().getClass().getName().contains("Axle")) {
        final Axle axle = (Axle) carView.getTag();

        if (axle != null) {
          if (axle.type == ax.type) {
            return axle.sensor;
          }
        }
      }
    }

    return -1;
  }

  /**
   * Linear search of the axle catalogue built from the R.string.axles resource. It returns the
   * first Axle whose image name equals name, or null.
   */
  public final Axle findAxleByImageName(final String name) {
    for (final Axle axle : Axle.getListInstance(getString(R.string.axles))) {
      if (name.equals(axle.image)) {
        return axle;
      }
    }

    return null;
  }

  /**
   * Picks the load-cell set to draw for the current vehicle: the 4-channel set when its first
   * number is positive, otherwise the 6-channel set under the same test, otherwise null. For a
   * truck with truckChannel4 starting at 0 and truckChannel6 starting at 3, it returns
   * truckChannel6.
   */
  public final Channel getSelectedChannel() {
    final Channel channels = getCurrentChannel();

    // A null 4-channel set returns null at once, without checking the 6-channel set.
    if (channels == null) {
      return null;
    }
    if (channels.number.length > 0 && channels.number[0] > 0) {
      return channels;
    }

    final Channel otherChannels = getOtherChannel();
    if (otherChannels != null && otherChannels.number.length > 0 && otherChannels.number[0] > 0) {
      return otherChannels;
    }

    return null;
  }

  /**
   * The 4-channel load-cell set of the vehicle selected by vehicleType.
   */
  public final Channel getCurrentChannel() {
    return vehicleType == 0 ? this.truckChannel4 : this.trailerChannel4;
  }

  /**
   * The 6-channel load-cell set of the vehicle selected by vehicleType.
   */
  public final Channel getOtherChannel() {
    return vehicleType == 0 ? this.truckChannel6 : this.trailerChannel6;
  }

  /**
   * The list the grid shows for the current vehicle. Its size decides whether the load area is
   * hidden while dragging.
   */
  private List getActiveAxleList() {
    return vehicleType == 0 ? truckImages : trailerImages;
  }

  // Last digit of the channel command for a suspension type
  public final int getSuspensionCode(final int suspension) {
    // The truck (1xxx) and trailer (2xxx) forms of a suspension share one code, and unknown values
    // give 0. Example: 2212 gives 6, so axle index 1 yields channel-number command 1500 + 20 + 6 =
    // 1526.
    int code = 0;

    switch (suspension) {
    case 1111:
    case 2111:
      code = 1;
      break;
    case 1112:
    case 2112:
      code = 2;
      break;
    case 1121:
    case 2121:
      code = 3;
      break;
    case 1211:
    case 2211:
      code = 5;
      break;
    case 1212:
    case 2212:
      code = 6;
      break;
    case 1311:
    case 2311:
      code = 4;
    }

    return code;
  }

  /**
   * Reverse of the image choice in addAxle2. It resolves each drawable name to its id and returns
   * the name whose id equals imageRes, or null for any other id. The channel callbacks use it to
   * get from an AxleSensor back to its catalogue Axle.
   */
  public final String getImageNameForResource(final int imageRes) {
    if (getResources().getIdentifier("ic_single_spring_big", "drawable", getPackageName()) == imageRes) {
      return "ic_single_spring_big";
    }
    else if (getResources().getIdentifier("ic_double_spring_big", "drawable", getPackageName()) == imageRes) {
      return "ic_double_spring_big";
    }
    else if (getResources().getIdentifier("ic_tandem_big", "drawable", getPackageName()) == imageRes) {
      return "ic_tandem_big";
    }
    else if (getResources().getIdentifier("ic_air_big", "drawable", getPackageName()) == imageRes) {
      return "ic_air_big";
    }
    else if (getResources().getIdentifier("ic_4bag_air_big", "drawable", getPackageName()) == imageRes) {
      return "ic_4bag_air_big";
    }
    else if (getResources().getIdentifier("ic_push_axle_big", "drawable", getPackageName()) == imageRes) {
      return "ic_push_axle_big";
    }

    return null;
  }

  @Override
  public void onBluetoothNotSupported() {
    alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
  }

  /**
   * Click handler for the load area, whose tag holds an image name. It opens the edit dialog for
   * the axle, for a load-cell overlay, or a popup choosing between the two.
   */
  public void onClickAxle(final View v) {
    startClickAnimation(v);

    DebugManager.Companion.getInstance().i("onClickAxle(v)");
    final String imageName = (String) v.getTag();
    DebugManager.Companion.getInstance().i("imageName: %s", imageName);
    Axle axle = findAxleByImageName(imageName);
    if (axle == null) {
      return;
    }

    int containerId = v.getId();
    // The load-area click always checks the overlay at index 1.
    Axle loadCellAxle = findLoadCellOverlayAxle(1);

    // With several axles and an overlay of this axle's type already on the frame, a load-cell
    // overlay means the user must choose; without one, the axle itself is edited below.
    if (getActiveAxleList().size() > 1 && hasAxleOfTypeInFrame(axle.type)) {

      if (loadCellAxle != null) {
        showSensorSelectionDialog2(axle, loadCellAxle, containerId);
        return;
      }
    }
    else {
      // Otherwise only a load-cell overlay can be edited, and it is addressed through the
      // car-frame container id.
      if (loadCellAxle == null) {
        return;
      }

      containerId = R.id.rlCarFrame;
      axle = loadCellAxle;
    }

    showChannelSettingsForAxle(axle, containerId, null);
  }

  public void onClickAxleSettings(final View v) {
    startClickAnimation(v);
    startActivity(new Intent(this, AxleSettingsActivity.class));
    finish();
  }

  /**
   * Cancel asks the device to reread its saved car selection. The reply,
   * onReceiveReadCarSelectFromFlash, reloads the whole screen from what the device reports.
   */
  public void onClickCancel(final View v) {
    startClickAnimation(v);
    DebugManager.Companion.getInstance().i("CarSelect 변수를 Flash에서 읽어오기 요청");
    device.sendFunction(FunctionCommand.NetworkModuleReadCarSelectFromFlash);
  }

  public void onClickCarSettings(final View v) {
    startClickAnimation(v);
    startActivity(new Intent(this, CarSettingsActivity.class));
    finish();
  }

  public void onClickClose(final View v) {
    startClickAnimation(v);
    finish();
  }

  public void onClickEtcSettings(final View v) {
    startClickAnimation(v);
    startActivity(new Intent(this, SensorValueActivity.class));
    finish();
  }

  /**
   * Save runs in three steps: SetParameter, then WriteCarSelectToFlash sent from
   * onReceiveSetParameter, then showWriteResult from onReceiveWriteCarSelectToFlash. A
   * ChangesChecker built with 5 runs on its own thread alongside.
   */
  public void onClickSave(final View v) {
    startClickAnimation(v);
    showProgress(true, R.string.saving);

    showLoading(true);

    final Thread thread = new Thread(new ChangesChecker(5));
    thread.start();

    DebugManager.Companion.getInstance().i("Flash에서 읽은 정보로 나머지 Parameter값들 설정 요청");
    device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
  }

  /**
   * Overlays are removed before switching because they were drawn for the vehicle shown until now.
   * Clearing returnToTrailer keeps a later onClickTruck on the truck.
   */
  public void onClickTrailer(final View v) {
    startClickAnimation(v);

    DebugManager.Companion.getInstance().i("onClickTrailer()");
    removeLoadCellViews();
    vehicleType = 1;
    returnToTrailer = false;

    axleAdapter.set(trailerImages);

    dialogHelper.id(R.id.btTruck).background(R.drawable.bg_button_white);
    dialogHelper.id(R.id.tvTruck).textColor(Color.parseColor("#060809"));
    dialogHelper.id(R.id.btTrailer).background(R.drawable.bg_button_blue);
    dialogHelper.id(R.id.tvTrailer).textColor(Color.parseColor("#ffffff"));

    dialogHelper.id(R.id.ivFrame).image(R.drawable.bg_axle_frame).getImageView()
        .setScaleType(ImageView.ScaleType.FIT_CENTER);

    // Redraws the trailer's overlay. Type 100 is passed for a 4-number set and 101 for any other
    // length.
    Channel channels = getSelectedChannel();
    if (channels != null) {
      addLoadCellView(channels.number.length == 4 ? 100 : 101, channels);
    }
  }

  /**
   * Same switch as onClickTrailer, for the truck: adapter list, button colours, head frame image
   * and overlay.
   */
  public void onClickTruck(final View v) {
    startClickAnimation(v);

    DebugManager.Companion.getInstance().i("onClickTruck()");
    removeLoadCellViews();
    vehicleType = 0;

    axleAdapter.set(truckImages);

    dialogHelper.id(R.id.btTruck).background(R.drawable.bg_button_blue);
    dialogHelper.id(R.id.tvTruck).textColor(Color.parseColor("#ffffff"));
    dialogHelper.id(R.id.btTrailer).background(R.drawable.bg_button_white);
    dialogHelper.id(R.id.tvTrailer).textColor(Color.parseColor("#060809"));

    dialogHelper.id(R.id.ivFrame).image(R.drawable.bg_head_frame).getImageView()
        .setScaleType(ImageView.ScaleType.FIT_XY);

    Channel channels = getSelectedChannel();
    if (channels != null) {
      addLoadCellView(channels.number.length == 4 ? 100 : 101, channels);
    }

    // Follows up a restoreTrailerAfterSpring request. onClickTrailer clears the flag, so the
    // redirect happens only once.
    if (returnToTrailer) {
      onClickTrailer(v);
    }
  }

  @Override
  public void onConnected(final String deviceName, final String address) {
    // The saved address lets onResume reconnect later with startAndConnect. The login reply,
    // onReceiveLogin, starts the data load.
    showNotice(R.string.sensor_settings_notice);
    setBluetoothButton(true);

    if (address != null) {
      preferences.edit().putString("address", address).apply();
    }

    if (device != null) {
      login(false);
    }
  }

  @Override
  public void onConnecting(final String deviceName, final String address) {
    showNotice(R.string.title_connecting);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // The layout must be set before setupViews looks up views. Registering with EventBus lets
    // onEventMainThread receive ResendRequestEvent, and onDestroy unregisters.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sensor_settings_activity);
    EventBus.getDefault().register(this);

    setupViews();
  }

  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v,
      final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // Adds two items with ids 1 and 2 to the context menu.
    menu.add(0, 1, 0, R.string.menu_weight_input);
    menu.add(0, 2, 0, R.string.menu_settings);
  }

  @Override
  public void onDestroy() {
    // Unregisters first, then sends the same flash reread as Cancel, so the device falls back to
    // its saved car selection when the screen closes.
    EventBus.getDefault().unregister(this);
    DebugManager.Companion.getInstance().i("CarSelect 변수를 Flash에서 읽어오기 요청");
    device.sendFunction(FunctionCommand.NetworkModuleReadCarSelectFromFlash);

    super.onDestroy();
  }

  /**
   * A dropped link is reported with a toast and a reconnect to the same address.
   */
  @Override
  public void onDisconnected(final String deviceName, final String address) {
    DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", deviceName, address);
    toast(R.string.not_connected);

    if (device != null) {
      device.connect(address);
    }
  }

  /**
   * Called by AxleDragListener when a tile drag ends. The load area stays hidden while the current
   * vehicle has more than one axle.
   */
  @Override
  public void onDragEnd() {
    if (getActiveAxleList().size() > 1) {
      dialogHelper.id(R.id.ivLoadArea).invisible();
    }
  }

  /**
   * Drops reported by AxleDragListener go straight to the add-mode channel dialog; this method
   * applies no canDropOnView test of its own.
   */
  @Override
  public void onDrop(final View anchor, final View dropTarget) {
    showChannelSettingsForView(anchor, dropTarget);
  }

  /**
   * Maps a suspension code to its tile image and appends an AxleSensor to the truck or trailer
   * list. The entry gets 0 or 1 for the vehicle, the list's current size, the device axle index,
   * the drawable id and the code.
   */
  public final void addAxle2(final int index, final int suspension) {
    DebugManager.Companion.getInstance().i("addAxle(index=%d, suspension=%d)", index, suspension);

    String image = null;

    switch (suspension) {
    case 1111:
    case 2111:
      image = "ic_single_spring_big";
      break;
    case 1112:
    case 2112:
      image = "ic_double_spring_big";
      break;
    case 1121:
    case 2121:
      image = "ic_tandem_big";
      break;
    case 1211:
    case 2211:
      image = "ic_air_big";
      break;
    case 1212:
    case 2212:
      image = "ic_4bag_air_big";
      break;
    case 1311:
    case 2311:
      image = "ic_push_axle_big";
      break;
    }

    // Unknown codes add nothing, so the two lists can hold fewer entries than axleCount.
    if (image == null) return;

    final int resId = getResources().getIdentifier(image, "drawable", getPackageName());

    // The thousands digit picks the vehicle: 1111 goes to the truck list and 2311 to the trailer
    // list.
    if (suspension < 2000) {
      truckImages.add(new AxleSensor(0, truckImages.size(), index, resId, suspension));
    }
    else {
      trailerImages.add(new AxleSensor(1, trailerImages.size(), index, resId, suspension));
    }
  }

  /**
   * Draws one "CHn" label per used channel of a load-cell set, placed over ivLoadArea and tagged
   * with the load-cell catalogue Axle. Type 100 means a 4-channel set and chooses both the skipped
   * positions and the bg_channel_100 background.
   */
  public final void addLoadCellView(final int type, final Channel channel) {
    DebugManager.Companion.getInstance().i("addLoadCell(channel.number.length: %d)", channel.number.length);

    // A set with no numbers, or a negative first number, draws nothing.
    if (channel.number.length == 0 || channel.number[0] < 0) {
      DebugManager.Companion.getInstance().i("사용된 로드셀 없음");
      return;
    }

    // The device callbacks can call this off the UI thread, so the view work is posted.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // The catalogue entry "shape_loadcell_target" supplies the label positions. Its sensor
        // code is set from the set's length (4 gives 100, else 101), independent of the type
        // argument.
        final Axle axle = findAxleByImageName("shape_loadcell_target");
        axle.sensor = channel.number.length == 4 ? 100 : 101;

        final List<Integer> numbers = new ArrayList<Integer>();
        for (final int number : channel.number) {
          numbers.add(number);
        }
        axle.setChannel(numbers);

        final List<String> descs = new ArrayList<String>();
        for (final String name : channel.name) {
          descs.add(name);
          DebugManager.Companion.getInstance().i("descs.add(%s)", name);
        }
        axle.setChannelDesc(descs);

        final RelativeLayout carFrame = (RelativeLayout) dialogHelper.id(R.id.rlCarFrame).getView();
        final View loadArea = dialogHelper.id(R.id.ivLoadArea).getView();

        int positionIndex = 0;
        int channelIndex = 0;
        for (final Axle.Position position : axle.pos) {
          // a 4-channel load cell leaves the third and fourth positions empty
          if (type == 100 && (positionIndex == 2 || positionIndex == 3)) {
            DebugManager.Companion.getInstance().i("로드셀 %d 사용하지 않음", positionIndex);
            positionIndex++;
            continue;
          }

          // The first unused channel (0 or below) stops the whole runnable, so later labels and
          // the load-area visibility update at the end are skipped.
          if (channelIndex < channel.number.length && channel.number[channelIndex] <= 0) {
            DebugManager.Companion.getInstance().i("사용 제외된 채널이라서 벗어남");
            return;
          }

          final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

          // Positions are stored in dp, converted to pixels, and offset by ivLoadArea's left and
          // top so the labels sit over the load area inside the frame.
          final int left = (int) application.getPixelFromDip(position.left);
          final int top = (int) application.getPixelFromDip(position.top);
          DebugManager.Companion.getInstance().i("(left, top) = (%d, %d)", left, top);

          params.leftMargin = loadArea.getLeft() + left;
          params.topMargin = loadArea.getTop() + top;

          final int background = getResources().getIdentifier("bg_channel_" + Integer.toString(type),
              "drawable", getPackageName());

          final TextView label = new TextView(context);
          // With a 4-channel set and a six-entry position list, channels 1 to 4 land on positions
          // 0, 1, 4 and 5, because positions 2 and 3 advance only positionIndex.
          label.setText(String.format(Locale.getDefault(), "CH%d",
              channelIndex < channel.number.length ? channel.number[channelIndex] : 0));
          label.setTextColor(Color.WHITE);
          label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
          label.setPadding(4, 4, 4, 4);
          label.setBackgroundResource(background);
          // The Axle tag is what removeLoadCellViews, hasAxleOfTypeInFrame and
          // findLoadCellOverlayAxle look for.
          label.setTag(axle);

          DebugManager.Companion.getInstance().i("addView() -> leftMargin: %d, topMargin: %d",
              params.leftMargin, params.topMargin);
          carFrame.addView(label, params);

          positionIndex++;
          channelIndex++;
        }

        // The load area is hidden when the current vehicle has several axles and shown when it has
        // one or none.
        if (getActiveAxleList().size() > 1) {
          dialogHelper.id(R.id.ivLoadArea).invisible();
        }
        else {
          dialogHelper.id(R.id.ivLoadArea).visible();
        }
      }
    });
  }

  @Override
  public void onError(final Exception e) {
    // Any reported exception hides the loading indicator and is only logged.
    showLoading(false);
    DebugManager.Companion.getInstance().e(e.toString());
  }

  /**
   * Raised when a save needs to be resent. Confirming reruns the full save sequence through
   * saveSettingsToDevice.
   */
  public void onEventMainThread(final ResendRequestEvent event) {
    // 저장 실패
    DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        saveSettingsToDevice(dialog, which);
      }
    };
    AppUtil.showAlertDialog(themedContext, R.string.sensor_settings_confirm_save_title,
        R.string.sensor_settings_save_fail_confirm_retry, onOk, AppUtil.onClickNothing,
        android.R.string.yes, android.R.string.cancel);
  }

  @Override
  public void onGetConnectedDeviceName(final String name) {
    toast(getString(R.string.connected_with).replace("{1}", name));
  }

  @Override
  public void onGetToastMessageKey(final String key) {
    // The key is resolved as the name of a string resource in this package.
    toast(getResources().getIdentifier(key, "string", getPackageName()));
  }

  /**
   * Invalid data is followed by a full reload on the UI thread.
   */
  @Override
  public void onInvalidData(final int index, final int data) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        showInvalidPacketAndRequest();
      }
    });
  }

  @Override
  public void onInvalidPacket() {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        toast(R.string.invalid_packet);
      }
    });
  }

  /**
   * Load step 2. Suspension codes become axle tiles, then the channel-number walk starts at the
   * first group. Result values other than 1 are ignored.
   */
  @Override
  public void onReceiveAxleSuspension(final int result, final int[] values) {
    if (result == 1) {
      // Values past axleCount are ignored, and a short array simply adds fewer axles.
      for (int a = 0; a < axleCount; a++) {
        if (a < values.length) {
          addAxle2(a, values[a]);
        }
      }

      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          refreshAxleAdapter();
        }
      });

      // With zero axles no channel requests are sent, so the indicator is hidden here instead.
      if (axleCount > 0) {
        requestChannelNumber(currentAxle.init());
      }
      else {
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            hideLoadingIndicator();
          }
        });
      }
    }
  }

  /**
   * Load step 1. The axle-count reply resets the lists and asks for the suspensions.
   */
  @Override
  public void onReceiveAxleTotalAmount(final int result, final int value) {
    DebugManager.Companion.getInstance().i("축 수 수신: %d축", value);
    if (result == 1) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // Runs on the UI thread before axleCount is set and the suspension request goes out, so
          // the suspension reply appends to empty lists.
          resetAxleLists();

          axleCount = value;

          DebugManager.Companion.getInstance().i("축 수(axleCount) : %d", axleCount);

          DebugManager.Companion.getInstance().i("서스펜션 정보 요청");
          device.sendCommand(Command.FlashCarSelectAxleSuspension);
        }
      });
    }
  }

  /**
   * Result 2 acknowledges a channel write, shows a toast and reloads the screen. Any other result
   * is one channel number for the air-bag axle at currentAxle.group, which is stored before the
   * walk moves on.
   */
  @Override
  public void onReceiveChannelAir4Bags(final int result, final int value) {
    DebugManager.Companion.getInstance().i("onReceiveChannelAir4Bags()");
    if (result != 2) {
      final List<Integer> values = new ArrayList<Integer>();
      DebugManager.Companion.getInstance().i("value=%d", value);
      values.add(value);

      AxleSensor axleSensor;

      // Group index to entry: truck list first, then the trailer list offset by the truck size.
      axleSensor =
          currentAxle.group < truckImages.size() ? ((AxleSensor) truckImages.get(currentAxle.group))
              : (AxleSensor) trailerImages.get(currentAxle.group - truckImages.size());

      final String imageName = getImageNameForResource(axleSensor.getImageResourceId());
      DebugManager.Companion.getInstance().i("imageName: %s", imageName);
      final Axle axle = findAxleByImageName(imageName);
      // Air-suspension entries get sensor code 10 here; the spring handlers use 10 and these air
      // handlers use 20.
      axle.sensor = 20;
      axle.setChannel(values);
      addSensorToAxle(currentAxle.group, axle);

      // Moves the cursor on and requests the next axle's channel number. Past the last group this
      // switches to the channel-name pass.
      requestChannelNumber(currentAxle.increase());
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestData3();
        }
      });
    }
  }

  /**
   * Same flow as onReceiveChannelAir4Bags, for a push-axle reply.
   */
  @Override
  public void onReceiveChannelAirPushAxle(final int result, final int value) {
    DebugManager.Companion.getInstance().i("onReceiveChannelAirPushAxle()");
    if (result != 2) {
      final List<Integer> values = new ArrayList<Integer>();
      DebugManager.Companion.getInstance().i("value=%d", value);
      values.add(value);

      AxleSensor axleSensor;

      axleSensor =
          currentAxle.group < truckImages.size() ? ((AxleSensor) truckImages.get(currentAxle.group))
              : (AxleSensor) trailerImages.get(currentAxle.group - truckImages.size());

      final String imageName = getImageNameForResource(axleSensor.getImageResourceId());
      DebugManager.Companion.getInstance().i("imageName: %s", imageName);
      final Axle axle = findAxleByImageName(imageName);
      axle.sensor = 20;
      axle.setChannel(values);
      addSensorToAxle(currentAxle.group, axle);

      requestChannelNumber(currentAxle.increase());
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestData3();
        }
      });
    }
  }

  /**
   * Same flow as onReceiveChannelAir4Bags, for an air-spring reply.
   */
  @Override
  public void onReceiveChannelAirSpring(final int result, final int value) {
    DebugManager.Companion.getInstance().i("onReceiveChannelAirSpring()");
    if (result != 2) {
      final List<Integer> values = new ArrayList<Integer>();
      DebugManager.Companion.getInstance().i("value=%d", value);
      values.add(value);

      AxleSensor axleSensor;

      axleSensor =
          currentAxle.group < truckImages.size() ? ((AxleSensor) truckImages.get(currentAxle.group))
              : (AxleSensor) trailerImages.get(currentAxle.group - truckImages.size());

      final String imageName = getImageNameForResource(axleSensor.getImageResourceId());
      DebugManager.Companion.getInstance().i("imageName: %s", imageName);
      final Axle axle = findAxleByImageName(imageName);
      axle.sensor = 20;
      axle.setChannel(values);
      addSensorToAxle(currentAxle.group, axle);

      requestChannelNumber(currentAxle.increase());
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestData3();
        }
      });
    }
  }

  /**
   * Load-cell numbers, step 1 of 4: the tractor's 4-channel set, then a request for the tractor's
   * 6-channel set. Result 2 acknowledges a load-cell write and reloads.
   */
  @Override
  public void onReceiveChannelLoadCell4Tractor(final int result, final int[] values) {
    DebugManager.Companion.getInstance().i("onReceiveChannelLoadCell4Tractor(action=%d)", result);
    if (result != 2) {
      truckChannel4 = new Channel(values);
      DebugManager.Companion.getInstance().i("로드셀6(트랙터) 채널 번호 요청");
      device.sendCommand(Command.SensorSettingPageChannelLoadCell6Tractor);
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestData3();
        }
      });
    }
  }

  /**
   * Load-cell numbers, step 3 of 4: the trailer's 4-channel set, then a request for the trailer's
   * 6-channel set.
   */
  @Override
  public void onReceiveChannelLoadCell4Trailer(final int result, final int[] values) {
    DebugManager.Companion.getInstance().i("onReceiveChannelLoadCell4Trailer()");
    if (result != 2) {
      trailerChannel4 = new Channel(values);
      DebugManager.Companion.getInstance().i("로드셀6(트레일러) 채널 번호 요청");
      device.sendCommand(Command.SensorSettingPageChannelLoadCell6Trailer);
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestData3();
        }
      });
    }
  }

  /**
   * Load-cell numbers, step 2 of 4: the tractor's 6-channel set, then a request for the trailer's
   * 4-channel set.
   */
  @Override
  public void onReceiveChannelLoadCell6Tractor(final int result, final int[] values) {
    DebugManager.Companion.getInstance().i("onReceiveChannelLoadCell6Tractor()");
    if (result != 2) {
      truckChannel6 = new Channel(values);
      DebugManager.Companion.getInstance().i("로드셀4(트레일러) 채널 번호 요청");
      device.sendCommand(Command.SensorSettingPageChannelLoadCell4Trailer);
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestData3();
        }
      });
    }
  }

  /**
   * Load-cell numbers, step 4 of 4: the trailer's 6-channel set. The name requests for the four
   * sets follow in the same order.
   */
  @Override
  public void onReceiveChannelLoadCell6Trailer(final int result, final int[] values) {
    DebugManager.Companion.getInstance().i("onReceiveChannelLoadCell6Trailer()");
    if (result != 2) {
      trailerChannel6 = new Channel(values);
      DebugManager.Companion.getInstance().i("로드셀4(트렉터) 채널 설명 요청");
      device.sendCommand(Command.SensorSettingPageStringLoadCell4Tractor);
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestData3();
        }
      });
    }
  }

  /**
   * Single-spring reply. It stores every channel number with sensor code 10. The lookup is
   * bounds-checked, so an out-of-range group or unknown image ends the walk here without a further
   * request.
   */
  @Override
  public void onReceiveChannelSpringSingle(final int result, final int[] values) {
    DebugManager.Companion.getInstance().i("onReceiveChannelSpringSingle()");
    if (result != 2) {
      final List<Integer> list = new ArrayList<Integer>();
      int a = 0;
      for (int value : values) {
        DebugManager.Companion.getInstance().i("values[%d]=%d", a, value);
        list.add(value);
        a++;
      }

      AxleSensor axleSensor = null;

      if (currentAxle.group < truckImages.size()) {
        axleSensor = ((AxleSensor) truckImages.get(currentAxle.group));
      }
      else if (currentAxle.group - truckImages.size() < trailerImages.size()) {
        axleSensor = ((AxleSensor) trailerImages.get(currentAxle.group - truckImages.size()));
      }

      if (axleSensor == null) {
        DebugManager.Companion.getInstance().i("Axle not found!!");
        return;
      }

      final String imageName = getImageNameForResource(axleSensor.getImageResourceId());
      DebugManager.Companion.getInstance().i("imageName: %s", imageName);
      final Axle axle = findAxleByImageName(imageName);

      if (axle == null) {
        DebugManager.Companion.getInstance().i("해당 이미지로 축 찾을 수 없음");
        return;
      }
      axle.sensor = 10;
      axle.setChannel(list);
      addSensorToAxle(currentAxle.group, axle);

      requestChannelNumber(currentAxle.increase());
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // After a write to a single-spring axle, the reload goes through
          // restoreTrailerAfterSpring so the trailer view comes back if it was showing.
          restoreTrailerAfterSpring();
        }
      });
    }
  }

  /**
   * Same flow as the single-spring reply, for two-stage springs, without the bounds checks.
   */
  @Override
  public void onReceiveChannelSpringSingle2Stage(final int result, final int[] values) {
    DebugManager.Companion.getInstance().i("onReceiveChannelSpringSingle2Stage()");
    if (result != 2) {
      final List<Integer> list = new ArrayList<Integer>();
      int a = 0;
      for (int value : values) {
        DebugManager.Companion.getInstance().i("values[%d]=%d", a, value);
        list.add(value);
        a++;
      }

      AxleSensor axleSensor;

      axleSensor =
          currentAxle.group < truckImages.size() ? ((AxleSensor) truckImages.get(currentAxle.group))
              : (AxleSensor) trailerImages.get(currentAxle.group - truckImages.size());

      final String imageName = getImageNameForResource(axleSensor.getImageResourceId());
      DebugManager.Companion.getInstance().i("imageName: %s", imageName);
      final Axle axle = findAxleByImageName(imageName);
      axle.sensor = 10;
      axle.setChannel(list);
      addSensorToAxle(currentAxle.group, axle);

      requestChannelNumber(currentAxle.increase());
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestDataAfterTandem();
        }
      });
    }
  }

  /**
   * Same flow for a tandem reply.
   */
  @Override
  public void onReceiveChannelSpringTandem(final int result, final int[] values) {
    DebugManager.Companion.getInstance().i("onReceiveChannelSpringTandem()");
    if (result != 2) {
      final List<Integer> list = new ArrayList<Integer>();
      int a = 0;
      for (int value : values) {
        DebugManager.Companion.getInstance().i("values[%d]=%d", a, value);
        list.add(value);
        a++;
      }

      AxleSensor axleSensor;

      axleSensor =
          currentAxle.group < truckImages.size() ? ((AxleSensor) truckImages.get(currentAxle.group))
              : (AxleSensor) trailerImages.get(currentAxle.group - truckImages.size());

      final String imageName = getImageNameForResource(axleSensor.getImageResourceId());
      DebugManager.Companion.getInstance().i("imageName: %s", imageName);
      final Axle axle = findAxleByImageName(imageName);

      axle.sensor = 10;
      axle.setChannel(list);
      addSensorToAxle(currentAxle.group, axle);

      // Tandem passes true to increase, unlike the other handlers; onReceiveStringSpringTandem
      // does the same in the name pass.
      requestChannelNumber(currentAxle.increase(true));
    }
    else {
      toast(R.string.sensor_settings_updated_ok);
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          requestDataAfterSingle();
        }
      });
    }
  }

  /**
   * Attaches a catalogue Axle to the entry at global group index, then shows that entry's list in
   * the grid. Example: with 3 truck entries, index 4 updates trailer entry 1.
   */
  public final void addSensorToAxle(int index, final Axle axle) {
    DebugManager.Companion.getInstance().i("addSensor(index=%d, axle)", index);
    DebugManager.Companion.getInstance().i("addSensor()::truckImages.size()=%d", truckImages.size());
    DebugManager.Companion.getInstance().i("addSensor()::trailerImages.size()=%d", trailerImages.size());

    List list;
    if (index < truckImages.size()) {
      list = truckImages;
      final AxleSensor axleSensor = (AxleSensor) list.get(index);

      axleSensor.setAxle(axle);
    }
    else {
      list = trailerImages;
      index = index - truckImages.size();

      // Only the trailer branch is bounds-checked; an index past both lists leaves the lists
      // unchanged.
      if (index < list.size()) {
        final AxleSensor axleSensor = (AxleSensor) list.get(index);
        axleSensor.setAxle(axle);
      }
    }

    final List imageList = list;
    // The grid switches to the list that was just updated, even if the other vehicle is on screen;
    // onLoadCellsReady later restores the current vehicle's list.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        updateAxleAdapter(imageList);
      }
    });
  }

  @Override
  public void onReceiveCheckSumError() {
    DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");

    // A checksum error restarts the whole load from the axle count.
    retryAfterChecksumError();
  }

  @Override
  public void onReceiveClientConnectionError() {
    DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
    // A client connection error is answered with a fresh login.
    login(false);
  }

  @Override
  public void onReceiveLogin(final int result, final String data) {
    DebugManager.Companion.getInstance().i("onReceiveLogin()");
    // A successful login resets the retry counter, marks the session logged in, and starts the
    // load that requestData3 deferred.
    loginAttemptCount = 0;
    application.setLoggedIn(true);

    retryAfterChecksumError();
  }

  @Override
  public void onReceiveLoginAsAdmin(final int result, final String data) {
    DebugManager.Companion.getInstance().i("onReceiveLogin()");
    loginAttemptCount = 0;
    application.setLoggedIn(true);

    retryAfterChecksumError();
  }

  @Override
  public void onReceivePacketVersionError() {
    // A packet-version error only hides the loading indicator; no retry is made.
    DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        hideLoadingOnError();
      }
    });
  }

  @Override
  public void onReceiveReadCarSelectFromFlash(final boolean result) {
    // The reply to the flash reread sent by Cancel or onDestroy reloads the screen.
    requestData3();
  }

  /**
   * Channel-name pass for an air-bag axle. The name is attached to the Axle set on this entry
   * during the number pass, then the next name is requested.
   */
  @Override
  public void onReceiveStringAir4Bags(final String value) {
    DebugManager.Companion.getInstance().i("onReceiveStringAir4Bags()");
    final List<String> list = new ArrayList<String>();
    list.add(value);

    // group > truckSize - 1 is the same test as group >= truckSize and picks the trailer list.
    int index = (currentAxle.group > truckImages.size() - 1 ? currentAxle.group
        - truckImages.size() : currentAxle.group);
    if (currentAxle.group > truckImages.size() - 1) {
      ((AxleSensor) trailerImages.get(index)).getAxle().setChannelDesc(list);
    }
    else {
      ((AxleSensor) truckImages.get(index)).getAxle().setChannelDesc(list);
    }

    // Past the last group, requestChannelName switches to the load-cell number requests.
    requestChannelName(currentAxle.increase());
  }

  /**
   * Same flow as onReceiveStringAir4Bags, for a push-axle name.
   */
  @Override
  public void onReceiveStringAirPushAxle(final String value) {
    DebugManager.Companion.getInstance().i("onReceiveStringAirPushAxle()");
    final List<String> list = new ArrayList<String>();
    list.add(value);

    int index = (currentAxle.group > truckImages.size() - 1 ? currentAxle.group
        - truckImages.size() : currentAxle.group);
    if (currentAxle.group > truckImages.size() - 1) {
      ((AxleSensor) trailerImages.get(index)).getAxle().setChannelDesc(list);
    }
    else {
      ((AxleSensor) truckImages.get(index)).getAxle().setChannelDesc(list);
    }

    requestChannelName(currentAxle.increase());
  }

  /**
   * Same name handling as the other single-name replies, written with the direct group < truckSize
   * test.
   */
  @Override
  public void onReceiveStringAirSpring(final String value) {
    DebugManager.Companion.getInstance().i("onReceiveStringAirSpring()");
    final List<String> list = new ArrayList<String>();
    list.add(value);

    if (currentAxle.group < truckImages.size()) {
      ((AxleSensor) truckImages.get(currentAxle.group)).getAxle().setChannelDesc(list);
    }
    else {
      ((AxleSensor) trailerImages.get(currentAxle.group - truckImages.size())).getAxle().setChannelDesc(list);
    }

    requestChannelName(currentAxle.increase());
  }

  @Override
  public void onReceiveStringLoadCell4Tractor(final String[] values) {
    // Load-cell name chain: tractor 4, tractor 6, trailer 4, trailer 6, using the Channel objects
    // created in the number chain.
    truckChannel4.name = values;
    DebugManager.Companion.getInstance().i("로드셀6(트렉터) 채널 설명 요청");
    device.sendCommand(Command.SensorSettingPageStringLoadCell6Tractor);
  }

  @Override
  public void onReceiveStringLoadCell4Trailer(final String[] values) {
    trailerChannel4.name = values;
    DebugManager.Companion.getInstance().i("로드셀6(트레일러) 채널 설명 요청");
    device.sendCommand(Command.SensorSettingPageStringLoadCell6Trailer);
  }

  @Override
  public void onReceiveStringLoadCell6Tractor(final String[] values) {
    truckChannel6.name = values;
    DebugManager.Companion.getInstance().i("로드셀4(트레일러) 채널 설명 요청");
    device.sendCommand(Command.SensorSettingPageStringLoadCell4Trailer);
  }

  /**
   * Final step of the load. It draws the overlay for the current vehicle, then redraws the vehicle
   * view and hides the indicator through onLoadCellsReady.
   */
  @Override
  public void onReceiveStringLoadCell6Trailer(final String[] values) {
    trailerChannel6.name = values;
    Channel channels = getSelectedChannel();
    if (channels != null) {
      addLoadCellView(channels.number.length == 4 ? 100 : 101, channels);
    }

    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        onLoadCellsReady();
      }
    });
  }

  /**
   * Channel-name pass for a single-spring axle: every name is attached in order, then the next
   * name is requested.
   */
  @Override
  public void onReceiveStringSpringSingle(final String[] values) {
    DebugManager.Companion.getInstance().i("onReceiveStringSpringSingle()");
    final List<String> list = new ArrayList<String>();
    int i = 0;
    for (String value : values) {
      DebugManager.Companion.getInstance().i("values[%d]=%s", i, value);
      list.add(value);
      i++;
    }

    int index = (currentAxle.group > truckImages.size() - 1 ? currentAxle.group
        - truckImages.size() : currentAxle.group);
    if (currentAxle.group > truckImages.size() - 1) {
      ((AxleSensor) trailerImages.get(index)).getAxle().setChannelDesc(list);
    }
    else {
      ((AxleSensor) truckImages.get(index)).getAxle().setChannelDesc(list);
    }

    requestChannelName(currentAxle.increase());
  }

  /**
   * Same flow as onReceiveStringSpringSingle, for two-stage springs.
   */
  @Override
  public void onReceiveStringSpringSingle2Stage(final String[] values) {
    DebugManager.Companion.getInstance().i("onReceiveStringSpringSingle2Stage()");
    final List<String> list = new ArrayList<String>();
    int i = 0;
    for (String value : values) {
      DebugManager.Companion.getInstance().i("values[%d]=%s", i, value);
      list.add(value);
      i++;
    }

    int index = (currentAxle.group > truckImages.size() - 1 ? currentAxle.group
        - truckImages.size() : currentAxle.group);
    if (currentAxle.group > truckImages.size() - 1) {
      ((AxleSensor) trailerImages.get(index)).getAxle().setChannelDesc(list);
    }
    else {
      ((AxleSensor) truckImages.get(index)).getAxle().setChannelDesc(list);
    }

    requestChannelName(currentAxle.increase());
  }

  /**
   * Same flow for tandem names, advancing with increase(true) as in the matching number reply.
   */
  @Override
  public void onReceiveStringSpringTandem(final String[] values) {
    DebugManager.Companion.getInstance().i("onReceiveStringSpringTandem()");
    final List<String> list = new ArrayList<String>();
    int i = 0;
    for (String value : values) {
      DebugManager.Companion.getInstance().i("values[%d]=%s", i, value);
      list.add(value);
      i++;
    }

    int index = (currentAxle.group > truckImages.size() - 1 ? currentAxle.group
        - truckImages.size() : currentAxle.group);
    if (currentAxle.group > truckImages.size() - 1) {
      ((AxleSensor) trailerImages.get(index)).getAxle().setChannelDesc(list);
    }
    else {
      ((AxleSensor) truckImages.get(index)).getAxle().setChannelDesc(list);
    }

    requestChannelName(currentAxle.increase(true));
  }

  /**
   * Last save step: the write-to-flash reply is shown on the UI thread.
   */
  @Override
  public void onReceiveWriteCarSelectToFlash(final boolean success) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        showWriteResult(success);
      }
    });
  }

  @Override
  public synchronized void onResume() {
    super.onResume();

    // Skips all checks while the enable-Bluetooth request started below is pending. onStart or the
    // accepted request clears the flag.
    if (bluetoothRequested) {
      return;
    }

    // Without a device (setupViews ran with no adapter) there is nothing to check.
    if (device == null) {
      return;
    }

    // Bluetooth is present but off. Yes launches the system enable prompt and No shows the closing
    // dialog.
    if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
      builder.setMessage(R.string.alert_dialog_turn_on_bt)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.enable_bluetooth_title)
          .setCancelable(false)
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int id) {
              bluetoothRequested = true;
              final Intent enableIntent =
                  new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
              startActivityForResult(enableIntent, enableBluetoothRequestCode);
            }
          })
          .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int id) {
              showNoBluetoothDialog();
              return;
            }
          });
      builder.create().show();
    }
    else {
      // A launch address is already handled by pairingDevice in setupViews, so the automatic
      // connection below is skipped.
      if (getIntent().getStringExtra("address") != null) {
        return;
      }
      final String address = preferences.getString("address", null);
      DebugManager.Companion.getInstance().i("address: %s", address);

      // With no saved address, discovery via connectNetworkModule runs only on the first resume,
      // and the counter blocks the branch below.
      if (device.getAdapter() != null && device.getAdapter().isEnabled() && address == null && connectionAttempts == 0) {
        connectionAttempts++;
        connectNetworkModule();
      }

      // A saved address from an earlier onConnected is used to reconnect directly.
      if (device != null && !device.isConnected() && address != null) {
        device.startAndConnect(address);
      }

      if (device != null && !device.isConnected() && address == null && connectionAttempts == 0) {
        connectNetworkModule();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Returning to the foreground clears the pending-prompt flag so onResume runs its checks.
    bluetoothRequested = false;
  }

  @Override
  public void onStateNone(final String deviceName, final String address) {
    showNotice(R.string.title_not_connected);
  }

  /**
   * Wires the buttons, drag sources and drop target, builds the grid, binds the device callbacks
   * to this activity, and starts the first data load.
   */
  private void setupViews() {
    dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
    dialogHelper.id(R.id.btAxleSettings).clicked(this, "onClickAxleSettings");
    dialogHelper.id(R.id.btCarSettings).clicked(this, "onClickCarSettings");
    dialogHelper.id(R.id.btEtcSettings).clicked(this, "onClickEtcSettings");
    dialogHelper.id(R.id.btCancel).clicked(this, "onClickCancel");
    dialogHelper.id(R.id.btSave).clicked(this, "onClickSave");

    dialogHelper.id(R.id.btTruck).clicked(this, "onClickTruck");
    dialogHelper.id(R.id.btTrailer).clicked(this, "onClickTrailer");

    // The four sensor icons are drag sources. ivSensor3 and ivSensor4 are the 4- and 6-channel
    // load cells by the way showChannelSettingsForView fills their channels.
    dialogHelper.id(R.id.ivSensor1).getView().setOnTouchListener(new SensorTouchListener());
    dialogHelper.id(R.id.ivSensor2).getView().setOnTouchListener(new SensorTouchListener());
    dialogHelper.id(R.id.ivSensor3).getView().setOnTouchListener(new SensorTouchListener());
    dialogHelper.id(R.id.ivSensor4).getView().setOnTouchListener(new SensorTouchListener());

    final RelativeLayout rlCarFrame =
        (RelativeLayout) dialogHelper.id(R.id.rlCarFrame).getView();

    // The load area is both a click target (onClickAxle) and the drop target for sensor icons.
    dialogHelper.id(R.id.ivLoadArea).clicked(this, "onClickAxle").getView()
        .setOnDragListener(new DropTargetListener());

    truckImages = new ArrayList();
    trailerImages = new ArrayList();

    // AxleDragListener reports tile drags back to this activity through onDrop and onDragEnd.
    axleAdapter =
        new AxleSensorAdapter(this, R.layout.list_axle, truckImages, getResources().getInteger(
            R.integer.axle_count), new AxleDragListener(context, rlCarFrame, this));

    axleGrid = (DynamicGridView) findViewById(R.id.axleFrame);
    axleGrid.setAdapter(axleAdapter);
    axleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        onAxleGridItemClick(parent, v, position, id);
      }
    });

    // Needs both lists and the adapter created above, since it clears the lists and hands one to
    // the adapter.
    resetAxleLists();

    // Connect to the device
    if (device == null) {
      // The new device is stored via application.setBriteVio; an existing one is re-pointed at
      // this activity.
      device = new BriteVioDevice(this, this);
      application.setBriteVio(device);
    }
    else {
      device.setBriteVioListener(this);
    }

    // All reply groups are routed here before requestData3 sends the first request.
    device.setOnReceiveInvalidDataListener(this);
    device.setOnReceiveErrorReportListener(this);
    device.setOnReceiveFlashEquipmentInfoListener(this);
    device.setOnReceiveSensorSettingPageListener(this);
    device.setOnReceiveFlashCarSelectListener(this);
    device.setOnReceiveNetworkModuleListener(this);

    // Without an adapter the closing dialog is shown and no data is requested.
    if (device.getAdapter() == null) {
      showNoBluetoothDialog();
      return;
    }

    if (getIntent().getStringExtra("address") != null) {
      final String address = getIntent().getStringExtra("address");
      DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
      pairingDevice(address);
    }

    // Does nothing until a connection exists; otherwise it starts the load or a login first.
    requestData3();
  }

  /**
   * Same request sequence as onClickSave; the ResendRequestEvent retry dialog calls it.
   */
  private void saveSettingsToDevice(DialogInterface dialog, int which) {
    showProgress(true, R.string.saving);
    showLoading(true);

    final Thread thread = new Thread(new ChangesChecker(5));
    thread.start();

    DebugManager.Companion.getInstance().i("Flash에서 읽은 정보로 나머지 Parameter값들 설정 요청");
    device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
    return;
  }

  private void showInvalidPacketAndRequest() {
    toast(R.string.invalid_packet);
    requestData3();
  }

  private void hideLoadingOnError() {
    showLoading(false);
  }

  /**
   * Starts a full reload with the axle-count request. Nothing is sent while disconnected, and a
   * logged-out session logs in first, with onReceiveLogin calling back here through
   * requestSensorData.
   */
  private void requestData3() {
    DebugManager.Companion.getInstance().i("requestData()");

    if (device != null && device.isConnected()) {
      if (device != null && !application.isLoggedIn()) {
        login(false);
        return;
      }

      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          showLoadingTrue();
        }
      });

      DebugManager.Companion.getInstance().i("축 수 요청");
      device.sendCommand(Command.FlashCarSelectAxleTotalAmount);
    }
  }

  /**
   * Posts the reload to the UI thread for callbacks that arrive on another thread.
   */
  private void retryAfterChecksumError() {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        requestSensorData();
      }
    });
  }

  public final void updateAxleAdapter(List list) {
    axleAdapter.set(list);
  }

  public final void onAxleGridItemClick(AdapterView<?> parent, View v, int position, long id) {
    onClickAxle(position, v);
  }

  public final void hideLoadingIndicator() {
    showLoading(false);
  }

  public final void refreshAxleAdapter() {
    axleAdapter.set(getActiveAxleList());
  }

  /**
   * Switches to the truck while remembering a trailer view, then reloads. The reload ends in
   * onLoadCellsReady, which sees vehicleType 0 and calls onClickTruck, and returnToTrailer then
   * moves on to the trailer.
   */
  public final void restoreTrailerAfterSpring() {
    boolean wasTrailer = vehicleType == 1;
    onClickTruck(null);
    returnToTrailer = wasTrailer;
    requestData3();
  }

  public final void requestDataAfterTandem() {
    requestData3();
  }

  public final void requestDataAfterSingle() {
    requestData3();
  }

  /**
   * Redraws the current vehicle so its list and overlay replace whatever the load callbacks left
   * in the grid, then hides the indicator.
   */
  public final void onLoadCellsReady() {
    if (vehicleType == 0) {
      onClickTruck(null);
    }
    else {
      onClickTrailer(null);
    }
    showLoading(false);
  }

  public final void showWriteResult(boolean success) {
    if (success) {
      // A successful write posts ChangeSavedEvent on the default EventBus; a failed one only shows
      // the failure toast.
      EventBus.getDefault().post(new ChangeSavedEvent());
    }

    showLoading(false);

    toast(success ? R.string.sensor_settings_ok
        : R.string.sensor_settings_fail);
  }

  public final void showLoadingTrue() {
    showLoading(true);
  }

  public final void requestSensorData() {
    requestData3();
  }

  /**
   * Starts a drag from a sensor icon on touch-down and shows the load area as a drop target only
   * when it is valid for that icon.
   */
  public final class SensorTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        final ClipData data = ClipData.newPlainText("", "");
        final View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
        // The icon itself is the drag's local state, which DropTargetListener reads back as the
        // anchor.
        v.startDragAndDrop(data, shadowBuilder, v, 0);

        dialogHelper.id(R.id.ivLoadArea).visible();

        // For ivSensor1 and ivSensor2 the load area is hidden again when the current vehicle has
        // several axles; ivSensor3 and ivSensor4 always see it.
        if (!(v.getId() == R.id.ivSensor3 || v.getId() == R.id.ivSensor4)) {
          if (getActiveAxleList().size() > 1) {
            dialogHelper.id(R.id.ivLoadArea).invisible();
            DebugManager.Companion.getInstance().i("로드셀 영역 숨김 처리");
          }
        }

        return true;
      }

      return false;
    }
  }

  /**
   * Offers a two-icon popup under the notice text: item 0 edits the axle in its container and item
   * 1 edits the load-cell overlay through the car frame.
   */
  public final void showSensorSelectionDialog2(final Axle axle, final Axle loadCellOverlay,
      final int containerId) {
    DebugManager.Companion.getInstance().i("showSensorSelectionDialog()");

    showNotice(R.string.sensor_settings_notice_sensor);

    final int sensorAxle = (axle == null ? -1 : axle.sensor);
    int sensorLoadCell = findLoadedSensorId(loadCellOverlay);

    DebugManager.Companion.getInstance().i("sensorSelected: %d, sensorLoadCell: %d", sensorAxle, sensorLoadCell);
    // Without a sensor code on the axle or a matching overlay on the frame, no popup is shown.
    if (sensorAxle == -1 || sensorLoadCell == -1)
      return;


    Drawable iconAxle = Sensor.getSensorDrawable(context, sensorAxle);
    Drawable iconLoadCell = Sensor.getSensorDrawable(context, sensorLoadCell);

    ActionItem actionItem1 = new ActionItem(1, null, iconAxle);
    ActionItem actionItem2 = new ActionItem(2, null, iconLoadCell);

    QuickAction actionPopup = new QuickAction(this, 0);
    actionPopup.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

      public void onItemClick(QuickAction source, int pos, int actionId) {
        if (pos == 0)
          showChannelSettingsForAxle(axle, containerId, null);
        else
          showChannelSettingsForAxle(loadCellOverlay, R.id.rlCarFrame, null);
      }
    });

    actionPopup.addActionItem(actionItem1);
    actionPopup.addActionItem(actionItem2);

    actionPopup.show(dialogHelper.id(R.id.tvNotice).getView());
  }

  /**
   * Drop handling for ivLoadArea. It highlights valid targets, clears the highlight on exit or
   * end, and opens the add dialog for valid drops.
   */
  public class DropTargetListener implements View.OnDragListener {

    /**
     * Drop rules. ivSensor3 and ivSensor4 may only land on the load area, and only when no overlay
     * of its axle type exists. Other icons may not land there, need a known axle without such an
     * overlay, and ivSensor2 fits only type 1 while the rest fit any other type.
     */
    public final boolean canDropOnView(View anchor, ImageView dropTarget) {
      //if channel 3,4
      if ((anchor.getId() == R.id.ivSensor3 || anchor.getId() == R.id.ivSensor4) && dropTarget
          .getId() == R.id.ivLoadArea) {
        final String imageName = (String) dropTarget.getTag();
        final Axle axle = findAxleByImageName(imageName);
        return (axle != null && !hasAxleOfTypeInFrame(axle.type));
      }

      // Covers the two mixed cases: a load-cell icon on another target, or another icon on the
      // load area.
      if ( (anchor.getId() == R.id.ivSensor3 || anchor.getId() == R.id.ivSensor4)  || dropTarget
          .getId() == R.id.ivLoadArea) {
        return false;
      }

      final String imageName = (String) dropTarget.getTag();
      final Axle axle = findAxleByImageName(imageName);
      if (axle == null || hasAxleOfTypeInFrame(axle.type)) {
        return false;
      }

      if (anchor.getId() == R.id.ivSensor2) {
        return axle.type == 1;
      }

      return axle.type != 1;
    }

    @Override
    public boolean onDrag(final View v, final DragEvent event) {
      ImageView dropTarget = (ImageView) v;
      final View anchor = (View) event.getLocalState();
      switch (event.getAction()) {
      case DragEvent.ACTION_DRAG_ENTERED:
        if (canDropOnView(anchor, dropTarget)) {
          dropTarget.setImageResource(R.drawable.shape_drop_target);
        }

        break;
      case DragEvent.ACTION_DRAG_EXITED:
        dropTarget.setImageDrawable(null);
        break;
      case DragEvent.ACTION_DROP:
        // An invalid drop is still consumed, but no dialog opens.
        if (!canDropOnView(anchor, dropTarget)) {
          return true;
        }

        showChannelSettingsForView(anchor, dropTarget);
        break;
      case DragEvent.ACTION_DRAG_ENDED:
        // Drag end clears the highlight and sets the load area's visibility by the current
        // vehicle's axle count.
        dropTarget.setImageDrawable(null);

        if (getActiveAxleList().size() > 1) {
          dialogHelper.id(R.id.ivLoadArea).invisible();
        }
        else {
          dialogHelper.id(R.id.ivLoadArea).visible();
        }

        break;
      }

      return true;
    }
  }

  /**
   * Opens ChannelSettingsActivity in add mode with the ids of the drop target and the dragged
   * icon, and the target's AxleSensor tag, null for a load-cell drop.
   */
  public final void showChannelSettingsForView(View anchor, View dropTarget) {
    DebugManager.Companion.getInstance().i("showChannelSettingsActivity()");
    final AxleSensor tag =
        (AxleSensor) dropTarget.getTag(R.string.sensor_settings_axle_id);

    if (tag != null) {
      DebugManager.Companion.getInstance().i("containerView: %d, axle: %d, type: %d, image: %d",
          dropTarget.getId(), tag.getAxleIndex(), tag.getAxleType(), tag.getImageResourceId());
    }

    final Intent intent = new Intent(context, ChannelSettingsActivity.class);
    intent.putExtra("mode", "add");
    intent.putExtra("containerView", dropTarget.getId());
    intent.putExtra("droppedView", anchor.getId());
    intent.putExtra("axleSensor", tag);

    final String imageName = (String) dropTarget.getTag(R.string.sensor_settings_axle_image);
    Axle axle = null;

    if (imageName != null) {
      axle = findAxleByImageName(imageName);
    }

    int count = -1;
    // A 4-channel load-cell drop sends the current 4-channel set as Ch1Value/Ch1Name through
    // Ch4Value/Ch4Name; the 6-channel branch does the same with six.
    if (anchor.getId() == R.id.ivSensor3) {
      // show channel number
      int i = 0;
      for (final int number : getCurrentChannel().number) {
        intent.putExtra(String.format(Locale.getDefault(), "Ch%dValue", i + 1), number);
        intent.putExtra(String.format(Locale.getDefault(), "Ch%dName", i + 1),
            getCurrentChannel().name[i]);
        i++;
      }
      count = 4;
    }
    else if (anchor.getId() == R.id.ivSensor4) {
      // show channel number
      int i = 0;
      for (final int number : getOtherChannel().number) {
        intent.putExtra(String.format(Locale.getDefault(), "Ch%dValue", i + 1), number);
        intent.putExtra(String.format(Locale.getDefault(), "Ch%dName", i + 1),
            getOtherChannel().name[i]);
        i++;
      }

      count = 6;
    }
    else if (axle != null) {
      // Other icons get one channel slot per position of the target's catalogue axle.
      count = axle.pos.size();
    }

    DebugManager.Companion.getInstance().i("channelCount: %d", count);
    // When no count can be worked out, for example an untagged target, no dialog is started.
    if (count > 0) {
      intent.putExtra("length", count);
      startActivityForResult(intent, channelRequestCode);
    }

  }

  /**
   * Opens ChannelSettingsActivity in edit mode, sending the current channel numbers and names of
   * an axle or load-cell overlay as Ch1Value/Ch1Name and onward.
   */
  public final void showChannelSettingsForAxle(final Axle axle, final int containerId, final AxleSensor sensor) {
    DebugManager.Companion.getInstance().i("showChannelSettingsActivity(axle, containerView=%d, as)", containerId);
    final Intent intent = new Intent(context, ChannelSettingsActivity.class);
    intent.putExtra("mode", "edit");
    intent.putExtra("containerView", containerId);

    // Without an explicit sensor, the container view's AxleSensor tag is sent; the car frame
    // normally has none.
    intent.putExtra("axleSensor", (sensor == null ? (AxleSensor) dialogHelper.id(containerId).getTag(R.string.sensor_settings_axle_id) : sensor));
    int count = axle.pos.size();

    // For the car frame, the count is the overlay's channel count, or the number of frame labels
    // of that type when no channels are stored.
    if (containerId == R.id.rlCarFrame) {
      if (axle.getChannel() != null) {
        count = axle.getChannel().size();
      }
      else {
        final RelativeLayout carFrame = (RelativeLayout) dialogHelper.id(R.id.rlCarFrame).getView();
        count = 0;
        for (int a = carFrame.getChildCount() - 1; a >= 0; a--) {
          final View carView = carFrame.getChildAt(a);
          if (carView.getTag() != null && carView.getTag().getClass().getName().contains("Axle")) {
            final Axle ax = (Axle) carView.getTag();

            if (ax != null && ax.type == axle.type) {
              count++;
            }
          }
        }
      }
    }
    intent.putExtra("length", count);

    DebugManager.Companion.getInstance().i("count: %d, axle.getChannel(): %d", count, (axle.getChannel() == null ? 0 : axle.getChannel().size()));
    List<String> descs = axle.getChannelDesc();

    // Without names, the dialog is not opened at all.
    if (descs == null) {
      DebugManager.Companion.getInstance().i("descs are null");
      return;
    }

    int a = 1;
    // Example: channels 3 and 7 with names n1 and n2 give Ch1Value=3, Ch1Name=n1, Ch2Value=7,
    // Ch2Name=n2. There must be a name for each channel.
    for (int loadcell : (axle.getChannel() == null ? new ArrayList<Integer>() : axle.getChannel())) {
      intent.putExtra(String.format(Locale.getDefault(), "Ch%dValue", a), loadcell);
      intent.putExtra(String.format(Locale.getDefault(), "Ch%dName", a), descs.get(a - 1));

      a++;
    }

    startActivityForResult(intent, channelRequestCode);
  }

  /**
   * Writes edited channel numbers for one axle with the channel-number command also used for
   * reading them.
   */
  public final void editSensorFromIntent(final View containerView, final View dropTarget,
      final AxleSensor axleSensor, final Intent data) {

    if (axleSensor == null) return;
    DebugManager.Companion.getInstance().i("group: %d, index: %d", axleSensor.getAxleGroupIndex(), axleSensor.getAxleIndex());
    final int axleIndex = axleSensor.getAxleIndex();
    // Example: axle index 0 with suspension 1111 gives 1500 + 10 + 1 = 1511.
    final int command =
        1500 + ((axleIndex + 1) * 10) + getSuspensionCode(axleSensor.getSuspension());

    DebugManager.Companion.getInstance().i("Command: %d", command);

    // The result's "count" extra defaults to 6 when missing.
    int count = data.getIntExtra("count", 6);
    DebugManager.Companion.getInstance().i("count: %d", count);

    final int[] values = new int[count];
    // The first value at or below 0 truncates the list. Channel1=3, Channel2=7 and Channel3=-1
    // give count 2 and channelValues {3, 7}.
    for (int a = 0; a < count; a++) {
      values[a] =
          data.getIntExtra(String.format(Locale.getDefault(), "Channel%d", a + 1), -1);
      DebugManager.Companion.getInstance().i("values[%d]: %d", a, values[a]);
      if (values[a] <= 0) {
        count = a;
        break;
      }
    }

    channelValues = new int[count];

    for (int a = 0; a < count; a++) {
      channelValues[a] = values[a];
    }

    selectedAxleIndex = axleIndex;

    DebugManager.Companion.getInstance().i("channelCount: %d", count);

    // A single value is sent as an int; any other count, including 0, is sent as an array.
    if (count == 1) {
      device.sendCommand(Command.getCommand(command), channelValues[0]);
    }
    else {
      device.sendCommand(Command.getCommand(command), channelValues);
    }
  }

  /**
   * Writes channels for a dropped sensor: an axle command when an AxleSensor came back, otherwise
   * a load-cell command for the current vehicle.
   */
  public final void addSensorFromIntent(final View containerView, final View dropTarget,
      final AxleSensor axleSensor, final Intent data) {
    DebugManager.Companion.getInstance().i("addSensor(containerView=%d)", (containerView == null ? -1 : containerView.getId()));

    // Both views must still resolve in this layout, or nothing is sent.
    if (containerView == null || dropTarget == null) {
      return;
    }

    View frame = (axleSensor == null ? dialogHelper.id(R.id.rlCarFrame).getView() : containerView);
    final RelativeLayout container = (RelativeLayout) frame;

    DebugManager.Companion.getInstance().i("container=%d", container.getId());

    if (axleSensor != null) {
      DebugManager.Companion.getInstance().i("axle: %d, type: %d, image: %d", axleSensor.getAxleIndex(), axleSensor.getAxleType(),
          axleSensor.getImageResourceId());

    }
    DebugManager.Companion.getInstance().i("left: %d, top: %d, width: %d, height: %d", containerView.getLeft(), containerView.getTop(),
        containerView.getWidth(), containerView.getHeight());

    Command command = null;

    if (axleSensor == null) {
      final String imageName =
          (axleSensor == null ? (String) containerView.getTag() : getImageNameForResource(axleSensor
              .getImageResourceId()));
      DebugManager.Companion.getInstance().i("imageName: %s", imageName);
      final Axle axle = findAxleByImageName(imageName);
      // The dragged icon's tag is a number string that becomes the sensor code; 100 selects the
      // 4-channel commands and anything else the 6-channel ones.
      axle.sensor = Integer.parseInt((String) dropTarget.getTag());
      DebugManager.Companion.getInstance().i("로드셀 추가: %d", axle.sensor);

      if (axle.sensor == 100 && vehicleType == 0) {
        command = Command.SensorSettingPageChannelLoadCell4Tractor;
      }
      else if (axle.sensor == 100 && vehicleType == 1) {
        command = Command.SensorSettingPageChannelLoadCell4Trailer;
      }
      else if (axle.sensor != 100 && vehicleType == 0) {
        command = Command.SensorSettingPageChannelLoadCell6Tractor;
      }
      else {
        command = Command.SensorSettingPageChannelLoadCell6Trailer;
      }

      selectedAxleIndex = axle.sensor;
    }
    else {
      DebugManager.Companion.getInstance().i("센서 추가");
      final int suspension = axleSensor.getSuspension();
      final int axleIndex = axleSensor.getAxleIndex();
      final int commandCode =
          1500 + ((axleIndex + 1) * 10) + getSuspensionCode(suspension);

      DebugManager.Companion.getInstance().i("Command: %d", commandCode);
      command = Command.getCommand(commandCode);

      selectedAxleIndex = axleIndex;
    }

    // Values are read and truncated as in editSensorFromIntent.
    int count = data.getIntExtra("count", 6);
    DebugManager.Companion.getInstance().i("count: %d", count);

    final int[] values = new int[count];
    for (int a = 0; a < count; a++) {
      values[a] =
          data.getIntExtra(String.format(Locale.getDefault(), "Channel%d", a + 1), -1);
      DebugManager.Companion.getInstance().i("values[%d]: %d", a, values[a]);
      if (values[a] <= 0) {
        count = a;
        break;
      }
    }

    channelValues = new int[count];

    for (int a = 0; a < count; a++) {
      channelValues[a] = values[a];
    }

    DebugManager.Companion.getInstance().i("channelCount: %d", count);

    if (count == 1) {
      device.sendCommand(command, channelValues[0]);
    }
    else {
      device.sendCommand(command, channelValues);
    }
  }

  /**
   * Removes every overlay label from the car frame. It walks backwards because removeViewAt shifts
   * the indexes of later children.
   */
  public final void removeLoadCellViews() {

    DebugManager.Companion.getInstance().i("removeLoadCell()");
    final RelativeLayout rlCarFrame =
        (RelativeLayout) this.dialogHelper.id(R.id.rlCarFrame).getView();

    for (int a = rlCarFrame.getChildCount() - 1; a >= 0; a--) {
      final View carView = rlCarFrame.getChildAt(a);

      if (carView.getTag() != null) {
        DebugManager.Companion.getInstance().d("ClassName: %s", carView.getTag().getClass().getName());
      }

      if (carView.getTag() != null && carView.getTag().getClass().getName().contains("Axle")) {
        rlCarFrame.removeViewAt(a);
        DebugManager.Companion.getInstance().i("removeViewAt(%d)", a);
      }
    }
  }

  /**
   * Clears channels by sending -1 for each slot that the result still reports as used.
   */
  public final void removeSensorFromIntent(final View container, final View remove, final AxleSensor sensor,
      final Intent intent) {

    DebugManager.Companion.getInstance().i("removeSensor()");
    int count = intent.getIntExtra("count", 6);

    if (count <= 0) {
      return;
    }

    DebugManager.Companion.getInstance().i("count: %d", count);
    final int[] values = new int[count];

    // Only the count of leading positive values matters; the values themselves are replaced below.
    for (int a = 0; a < count; a++) {
      values[a] = intent.getIntExtra(String.format(Locale.getDefault(), "Channel%d", a + 1), -1);
      DebugManager.Companion.getInstance().i("values[%d]: %d", a, values[a]);

      if (values[a] <= 0) {
        count = a;
        break;
      }
    }

    channelValues = new int[count];

    // Example: four positive channels give {-1, -1, -1, -1}.
    for (int a = 0; a < count; a++) {
      channelValues[a] = -1;
    }

    DebugManager.Companion.getInstance().i("channelCount: %d", count);
    Command command = null;

    if (sensor == null) { // 로드셀
      // Load-cell removal picks its command by slot count and vehicle; any count other than 4 on a
      // truck that is not 6 falls to the trailer 6-channel command.
      if (count == 4 && vehicleType == 0) {
        command = Command.SensorSettingPageChannelLoadCell4Tractor;
      }
      else if (count == 4 && vehicleType == 1) {
        command = Command.SensorSettingPageChannelLoadCell4Trailer;
      }
      else if (count == 6 && vehicleType == 0) {
        command = Command.SensorSettingPageChannelLoadCell6Tractor;
      }
      else {
        command = Command.SensorSettingPageChannelLoadCell6Trailer;
      }

      selectedAxleIndex = count;
    }
    else {
      DebugManager.Companion.getInstance().i("group: %d, index: %d", sensor.getAxleGroupIndex(), sensor.getAxleIndex());
      final int axleIndex = sensor.getAxleIndex();
      final int command2 =
          1500 + ((axleIndex + 1) * 10) + getSuspensionCode(sensor.getSuspension());
      command = Command.getCommand(command2);
      selectedAxleIndex = axleIndex;
    }

    DebugManager.Companion.getInstance().i("Command: %d", command.getValue());

    if (count == 1) {
      device.sendCommand(command, channelValues[0]);
    }
    else {
      device.sendCommand(command, channelValues);
    }
  }

  /**
   * Requests channel numbers for the axle at the cursor's group. Past the last entry it starts the
   * channel-name pass at the first group instead.
   */
  public final void requestChannelNumber(final CurrentAxle axle) {
    if (axle.group >= truckImages.size() + trailerImages.size()) {
      requestChannelName(axle.init());
      return;
    }

    DebugManager.Companion.getInstance().i("requestChannelNo()::%d축 채널 번호 요청", axle.index + 1);

    DebugManager.Companion.getInstance().i("requestChannelNo()::currentAxle.group=%d", axle.group);
    DebugManager.Companion.getInstance().i("requestChannelNo()::axleType=%d", vehicleType);
    DebugManager.Companion.getInstance().i("requestChannelNo()::truckImages.size()=%d", truckImages.size());
    DebugManager.Companion.getInstance().i("requestChannelNo()::trailerImages.size()=%d", trailerImages.size());
    DebugManager.Companion.getInstance().i("requestChannelNo()::getAxleImages().size()=%d", getActiveAxleList().size());

    final AxleSensor image =
        (axle.group < truckImages.size() ? (AxleSensor) truckImages.get(axle.group)
            : (AxleSensor) trailerImages.get(axle.group - truckImages.size()));

    final int suspension = image.getSuspension();

    DebugManager.Companion.getInstance().i("requestChannelNo()::suspension=%d", suspension);
    // Example: axle index 2 with suspension 1212 gives 1500 + 30 + 6 = 1536.
    final int command = 1500 + ((axle.index + 1) * 10) + getSuspensionCode(suspension);

    DebugManager.Companion.getInstance().i("Command: %d", command);

    device.sendCommand(Command.getCommand(command));
  }

  /**
   * Requests channel names for the axle at the cursor's group. Past the last entry it moves on to
   * the load-cell number chain.
   */
  public final void requestChannelName(final CurrentAxle axle) {
    if (axle.group >= truckImages.size() + trailerImages.size()) {
      DebugManager.Companion.getInstance().i("로드셀4(트랙터) 채널 번호 요청");
      device.sendCommand(Command.SensorSettingPageChannelLoadCell4Tractor);
      return;
    }

    DebugManager.Companion.getInstance().i("%d축 채널 설명 요청", (axle.index + 1));
    final AxleSensor image =
        (axle.group < truckImages.size() ? ((AxleSensor) truckImages.get(axle.group))
            : (AxleSensor) trailerImages.get(axle.group - truckImages.size()));
    final int suspension = image.getSuspension();
    // Names use the 1400 series: axle index 2 with suspension 1212 gives 1400 + 30 + 6 = 1436.
    final int command = 1400 + ((axle.index + 1) * 10) + getSuspensionCode(suspension);

    DebugManager.Companion.getInstance().i("Command: %d", command);

    device.sendCommand(Command.getCommand(command));
  }

  /**
   * Grid-tile click. It edits the tile's axle, the load-cell overlay whose overlay index equals
   * the tile position, or offers a choice when both exist.
   */
  public void onClickAxle(int position, View v) {
    startClickAnimation(v);

    DebugManager.Companion.getInstance().i("onClickAxle(position=%d,view)", position);
    AxleSensor as = (AxleSensor) getActiveAxleList().get(position);
    DebugManager.Companion.getInstance().i("onItemClick(view=%d) -> sensor: %d, axle: %d",
        v.getId(), (as.getAxle() == null ? -1 : as.getAxle().sensor), as.getAxleIndex());

    int containerId = v.getId();

    Axle loadCellAxle = findLoadCellOverlayAxle(position);  //get loadcell if selected

    Axle axle = null;

    // A tile with no channels attached can only reach the load-cell overlay, which is then
    // addressed through ivLoadArea.
    if (as.getAxle() == null) {
      DebugManager.Companion.getInstance().i("-----A");

      if (loadCellAxle == null)
        return;

      containerId = R.id.ivLoadArea;
      axle = loadCellAxle;
    }
    else {
      DebugManager.Companion.getInstance().i("-----B");
      axle = as.getAxle();

      if (loadCellAxle != null) {
        showSensorSelectionDialog2(axle, loadCellAxle, containerId);
        return;
      }
    }

    showChannelSettingsForAxle(axle, containerId, as);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Returns false, so PopupMenu item clicks are not consumed here.
    return false;
  }

  /**
   * The listener interfaces require the callbacks below; this screen ignores them.
   */
  @Override
  public void onReceiveAxleLinkAlgorithm(int[] info) {
  }

  @Override
  public void onReceiveAxleLinkAxle(int axle, int[] info) {
  }

  @Override
  public void onReceiveAxleLinkCorrectionFactor(double[] info) {
  }

  @Override
  public void onReceiveAxleLinkUnitWeight(int[] info) {
  }

  @Override
  public void onReceiveCalWeight(boolean result) {
  }

  @Override
  public void onReceiveCalcLoadCellWeight(boolean result) {
  }

  @Override
  public void onReceiveSensorLinkChannel(int[] info) {
  }

  @Override
  public void onReceiveSensorLinkSn(int[] info) {
  }

  @Override
  public void onReceiveSensorLinkTotalAmount(int amount) {
  }

  @Override
  public void onReceiveSensorLinkUnitWeight(int[] info) {
  }

  @Override
  public void onReceiveFlashEquipmentInfoClientConnected(int result, String info) {
  }

  @Override
  public void onReceiveNetworkModuleClearFlashAll(boolean result) {
  }

  @Override
  public void onReceiveNetworkModuleResetZeroPayload(boolean result) {
  }

  @Override
  public void onReceiveWriteCalibrationToFlash(boolean result) {
  }

  @Override
  public void onReceiveHistoryRestoreFromFlash(boolean result) {
  }

  @Override
  public void onReceiveHistoryWriteToFlash(boolean result) {
  }

  @Override
  public void onReceiveLcgLinkAlgorithm(int[] algorithm) {
  }

  @Override
  public void onReceiveLcgLinkUnitWeight(int[] unit) {
  }

  @Override
  public void onReceiveLcgTotalAmount(int amount) {
  }

  @Override
  public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean result) {
  }

  @Override
  public void onReceiveSensorModulePositionSet(boolean result) {
  }

  @Override
  public void onReceiveFirmwareVersion(String version) {
  }

  @Override
  public void onReceiveAutoSetSensorLink(boolean result) {
  }

  @Override
  public void onReceiveSerialNumber(int axleCount, String sn) {
  }

  /**
   * Second save step: once parameters are set, the device is asked to write the car selection to
   * flash.
   */
  @Override
  public void onReceiveSetParameter(final boolean result) {
    DebugManager.Companion.getInstance().i("설정 내용 플래시에 저장 요청");
    device.sendFunction(FunctionCommand.NetworkModuleWriteCarSelectToFlash);
  }
}
