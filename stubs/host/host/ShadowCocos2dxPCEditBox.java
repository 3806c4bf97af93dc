// Stands in for the engine's native side of org.cocos2dx.lua.Cocos2dxPCEditBox: hands the edited text to Engine.
package host;

import java.nio.charset.StandardCharsets;

import org.cocos2dx.lua.Cocos2dxPCEditBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@Implements(Cocos2dxPCEditBox.class)
// The edit box is a Dialog, so its shadow keeps Robolectric's dialog shadow.
public class ShadowCocos2dxPCEditBox extends ShadowDialog {
	@Implementation
	protected static void callCPPmethod(byte[] glDataBuffer) {
		Engine.receive("editBox", "", glDataBuffer == null ? "" : new String(glDataBuffer, StandardCharsets.UTF_8));
	}
}
