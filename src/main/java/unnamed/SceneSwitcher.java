/*
 * Builds one of two dialogs by sceneType, 0 for a shop and 1 for an inventory, and opens it on the
 * host widget from the constructor. Both dialogs close on key 8192. The inventory one also puts a
 * SpellMenu host back into state 1, the same state InventoryPanel sets when an empty slot is
 * picked in battle.
 */
package unnamed;

/**
*场景切换器
*/
public final class SceneSwitcher
{
    private int sceneType;
    private Dialog scene;
    private Widget host;

    public SceneSwitcher(final int sceneType, final Widget host) {
        super();
        this.sceneType = sceneType;
        this.host = host;
        this.initScene();
    }

    /**
    *设置场景对象
    */
    public final void initScene() {
        // sceneType must be 0 or 1; any other value leaves scene null by the time it is opened.
        switch (this.sceneType) {

                /**
                *店铺场景
                */
            case 0: {
                this.scene = new ShopScreen(2, true) {
                    public final void onTick() {
                        // The shop closes only while its menu is focused, enabled and visible, so
                        // key 8192 does nothing otherwise.
                        if (this.menu.focused && this.menu.enabled && this.menu.visible && Input.isPressed(8192)) {
                            this.close();
                        }
                        this.menu.tickIfVisible();
                    }

                    @Override
                    public final void onInit() {
                        Game.active = true;
                        this.menu.setVisible(true);
                    }
                };
                break;
            }

                /**
                *物品栏
                */
            case 1: {
                // The cast requires host to be a SpellMenu or null.
                this.scene = new InventoryScreen((SpellMenu)this.host,null,true) {
                    private final SceneSwitcher owner=SceneSwitcher.this;
                    public final void setup() {
                        this.page = 1;
                        Game.active = true;
                        this.buildLayout();
                        this.cursor.setVisible(true);
                    }
                    public final void onTick() {
                        if (Input.isPressed(8192)){
                            if (SceneSwitcher.getHost(owner) instanceof SpellMenu){
                                ((SpellMenu)SceneSwitcher.getHost(owner)).state = 1;
                            }
                            this.close();
                        }
                        this.cursor.onTick();
                    }

                };
                break;
            }
            default: {}
        }
        //打开场景
        this.scene.open(host);
    }
    public final static Widget getHost(SceneSwitcher sceneSwitcher){
        return sceneSwitcher.host;
    }
}
