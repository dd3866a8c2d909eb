package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ItemInfo
  extends Item
{
  public byte kind;
  public static boolean debugMode = false;
  public short requiredLevel;
  public byte iconType;
  public byte charges = 1;
  public ItemInfo subItem;
  private static Image gemstoneImage = GameUtil.loadImage("/res/ui/gemstone.png");
  public int[] attributes;
  public int extraValue = 0;
  public int price;
  public boolean equipped;
  public String label;
  public byte durability = 3;
  public int experience = 0;
  public short[] gemIds;
  public short modelId;
  public short slotFlags;
  private int[] statBonuses;
  public int selected = 0;
  public Skill sprite;
  private Skill[] subSprites;
  private boolean scrollable;
  public byte battleFlag; // 1: 只能在地图上使用 (战斗中不能用)
  
  public final boolean checkRequirements(Widget paramMenuListener, Character paramCharacter)
  {
    int i;
    if (paramCharacter.level >= this.requiredLevel)
    {
      if (this.statBonuses != null)
      {
        if ((this.rarity == 8) && (this.charges <= 0)) {
          return false;
        }
        i = 0;
        for (;;)
        {
          if (i >= this.statBonuses.length) {
            return true;
          }
          int j = getAttrType(this.statBonuses[i]);
          
          int k = getAttrValue(this.statBonuses[i]);
          if (paramCharacter.getStatById(j) < k)
          {
            GameManager.showMessage(paramMenuListener, ResourceTable.nameById(j) + "不够！");
            
            return false;
          }
          i++;
        }
      }
      return true;
    }
    GameManager.showMessage(Input.gameManager.topScreen(), "等级不够！");
    
    return false;
  }
  
  // The attribute type is kept in the top byte of a packed attribute.
  public static final int getAttrType(int paramInt)
  {
    return (paramInt & 0xFF000000) >>> 24;
  }
  
  // Bit 23 of a packed attribute is the sign, the low 23 bits are the magnitude.
  public static final int getAttrValue(int paramInt)
  {
    int i = paramInt >>> 23 & 0x1;
    int j = paramInt & 0x7FFFFF;
    if (i == 1) {
      j = -j;
    }
    return j;
  }
  
  public final byte getCost()
  {
    if (this.sprite != null) {
      return this.sprite.getCost();
    }
    return 0;
  }
  
  public final byte getAmount()
  {
    if (this.sprite != null) {
      return this.sprite.cooldown;
    }
    return 0;
  }
  
  public final Skill getSprite()
  {
    if (this.sprite != null) {
      return this.sprite;
    }
    if (this.modelId > 0)
    {
      this.sprite = GameManager.findSkillCopy(this.modelId);
      return this.sprite;
    }
    this.sprite = GameManager.findSkillCopy((short)82);
    return this.sprite;
  }
  
  public final void initSprites(Character paramCharacter)
  {
    int i;
    if (this.modelId > 0)
    {
      this.sprite = GameManager.findSkillCopy(this.modelId);
      this.sprite.name = this.name;
      this.sprite.owner = paramCharacter;
      this.sprite.tooltip = this.tooltip;
    }
    if (this.gemIds != null)
    {
      this.subSprites = new Skill[this.gemIds.length];
      i = 0;
      for (;;)
      {
        if (i >= this.subSprites.length) {
          return;
        }
        this.subSprites[i] = GameManager.findSkillCopy(this.gemIds[i]);
        this.subSprites[i].owner = paramCharacter;
        this.subSprites[i].resolve();
        i++;
      }
    }
  }
  
  public final void releaseSprites()
  {
    this.sprite = null;
    if (this.subSprites != null)
    {
      int i = 0;
      for (;;)
      {
        if (i >= this.subSprites.length) {
          return;
        }
        if (this.subSprites[i] != null)
        {
          this.subSprites[i].removeEffects();
          this.subSprites[i] = null;
        }
        i++;
      }
    }
  }
  
  public final ItemInfo copy()
  {
    ItemInfo localUnitInfo = new ItemInfo();
    super.copyTo(localUnitInfo);
    localUnitInfo.iconType = this.iconType;
    localUnitInfo.attributes = this.attributes;
    localUnitInfo.gemIds = this.gemIds;
    localUnitInfo.modelId = this.modelId;
    localUnitInfo.durability = this.durability;
    localUnitInfo.requiredLevel = this.requiredLevel;
    localUnitInfo.slotFlags = this.slotFlags;
    localUnitInfo.tooltip = this.tooltip;
    localUnitInfo.statBonuses = this.statBonuses;
    localUnitInfo.experience = this.experience;
    localUnitInfo.kind = this.kind;
    localUnitInfo.battleFlag = this.battleFlag;
    return localUnitInfo;
  }
  
  public final void drawItem(TranslatedCanvas paramTranslatedCanvas, int paramInt1, int paramInt2, int paramInt3)
  {
    if (this.selected > 0)
    {
      super.drawSlot(paramTranslatedCanvas, paramInt1, paramInt2, paramInt3, true);
      return;
    }
    super.drawItem(paramTranslatedCanvas, paramInt1, paramInt2, paramInt3);
    if ((this.iconType > 0) && (this.charges > 0)) {
      PanelDraw.drawDigits(paramTranslatedCanvas, num3Image, this.charges, 11, paramInt1 + 18, paramInt2 + 18, 40, 0);
    }
  }
  
  public static final ItemInfo read(DataInputStream paramDataInputStream)
    throws IOException
  {
    ItemInfo localUnitInfo = Inventory.findItem(paramDataInputStream.readShort()).copy();
    if ((localUnitInfo.rarity == 4) || (localUnitInfo.rarity == 8)) {
      localUnitInfo.charges = paramDataInputStream.readByte();
    }
    ItemInfo localItem = Inventory.findItem(paramDataInputStream.readShort());
    ItemInfo localUnitInfo2;
    if (localItem == null) {
      localUnitInfo2 = localItem;
    } else {
      localUnitInfo2 = localItem.copy();
    }
    localUnitInfo.subItem = localUnitInfo2;
    return localUnitInfo;
  }
  
  public static final void write(ItemInfo paramUnitInfo, DataOutputStream paramDataOutputStream)
    throws IOException
  {
    paramDataOutputStream.writeShort(paramUnitInfo.id);
    if ((paramUnitInfo.rarity == 4) || (paramUnitInfo.rarity == 8)) {
      paramDataOutputStream.writeByte(paramUnitInfo.charges);
    }
    if (paramUnitInfo.subItem != null) {
      paramDataOutputStream.writeShort(paramUnitInfo.subItem.id);
    } else {
      paramDataOutputStream.writeShort(-1);
    }
  }
  
  public final void readFields(DataInputStream paramDataInputStream)
    throws IOException
  {
    this.id = paramDataInputStream.readShort();
    this.name = paramDataInputStream.readUTF();
    this.level = paramDataInputStream.readShort();
    this.experience = paramDataInputStream.readInt();
    this.requiredLevel = paramDataInputStream.readShort();
    
    byte b1;
    if ((b1 = paramDataInputStream.readByte()) > 0)
    {
      this.attributes = new int[b1];
      for (int i = 0; i < this.attributes.length; i++) {
        this.attributes[i] = paramDataInputStream.readInt();
      }
    }
    this.modelId = paramDataInputStream.readShort();
    if ((b1 = paramDataInputStream.readByte()) > 0)
    {
      this.gemIds = new short[b1];
      for (int i = 0; i < this.gemIds.length; i++) {
        this.gemIds[i] = paramDataInputStream.readShort();
      }
    }
    if ((b1 = paramDataInputStream.readByte()) > 0)
    {
      this.statBonuses = new int[b1];
      for (int i = 0; i < this.statBonuses.length; i++) {
        this.statBonuses[i] = paramDataInputStream.readInt();
      }
    }
    this.iconType = paramDataInputStream.readByte();
    this.rarity = paramDataInputStream.readByte();
    this.slotFlags = paramDataInputStream.readShort();
    this.durability = paramDataInputStream.readByte();
    String str;
    this.tooltip = new RichText(str = paramDataInputStream.readUTF());
    
    this.kind = paramDataInputStream.readByte();
    this.battleFlag = paramDataInputStream.readByte();
  }
  
  public final boolean isReady(Widget paramMenuListener)
  {
    if (this.sprite != null) {
      return this.sprite.isReady(paramMenuListener);
    }
    return true;
  }
  
  public final int drawInfo(TranslatedCanvas paramTranslatedCanvas, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i = 0;
    int j = paramTranslatedCanvas.getOriginX();
    int k = paramTranslatedCanvas.getOriginY();
    int m = paramTranslatedCanvas.getWidth();
    int n = paramTranslatedCanvas.getHeight();
    if ((GameData.spriteMode) && (this.sprite != null))
    {
      this.sprite.drawInfo(paramTranslatedCanvas, paramInt1, paramInt2, paramInt3, paramInt4);
      return 0;
    }
    if (this.scrollable) {
      paramTranslatedCanvas.setClipRect(paramInt1, paramInt2, paramInt3, paramInt4 - GameUtil.defaultFont.getHeight());
    }
    paramTranslatedCanvas.drawStringWithOutline(this.name, paramInt1 + paramInt3 / 2 - GameUtil.defaultFont.stringWidth(this.name) / 2, paramInt2 + i - this.scrollY + 3, 0, 16777215, true, 0);
    
    i += GameUtil.defaultFont.getHeight() + 3;
    if (this.rarity == 2)
    {
      short reqLevel = this.requiredLevel;
      PanelDraw.drawNumber(paramTranslatedCanvas, GameData.loadImageAlt("shuzi4"), reqLevel, paramInt1 + 2 + paramInt3 / 4, paramInt2 + i - this.scrollY, 0, 0);
      


      Dialog.fontSprite.setFrame(43);
      Dialog.fontSprite.setPosition(paramInt1 + 17 + paramInt3 / 4, paramInt2 + i - this.scrollY);
      Dialog.fontSprite.draw(paramTranslatedCanvas);
      switch (this.slotFlags)
      {
      case 2: 
      case 4: 
      case 8: 
        Dialog.fontSprite.setFrame(45);
        break;
      





      case 16: 
      case 32: 
      case 64: 
      case 128: 
      case 256: 
      case 512: 
      case 1024: 
      case 2048: 
      case 4096: 
        Dialog.fontSprite.setFrame(52);
        break;
      case 8192: 
      case 16384: 
        Dialog.fontSprite.setFrame(44);
        break;
      }
      Dialog.fontSprite.setPosition(paramInt1 + 35 + paramInt3 / 4, paramInt2 + i - this.scrollY);
      Dialog.fontSprite.draw(paramTranslatedCanvas);
      i += 13;
    }
    if (this.attributes != null) {
      for (int idx = 0; idx < this.attributes.length; idx++)
      {
        int value = getAttrValue(this.attributes[idx]);
        int icon = getAttrIconIndex(getAttrType(this.attributes[idx])); if (icon == -1) {
          paramTranslatedCanvas.drawStringOutlined(ResourceTable.nameById(getAttrType(this.attributes[idx])) + ":" + value, paramInt1, 
            paramInt2 + i - this.scrollY, 0, value >= 0 ? 65280 : 16711680);
          i += GameUtil.defaultFont.getHeight();
        }
        else
        {
          Dialog.fontSprite.setFrame(icon);
          Dialog.fontSprite.setPosition(paramInt1 + 2 + idx % 2 * 62, paramInt2 + i - this.scrollY);
          
          Dialog.fontSprite.draw(paramTranslatedCanvas);
          
          PanelDraw.drawNumber(paramTranslatedCanvas, GameData.loadImageAlt("shuzi4"), value, paramInt1 + 2 + idx % 2 * 62 + 25, paramInt2 + i - this.scrollY, 0, 1);
          
          if ((idx % 2 == 1) || (idx == this.attributes.length - 1)) {
            i += 13;
          }
        }
      }
    }
    if (this.subItem != null)
    {
      paramTranslatedCanvas.drawImage(gemstoneImage, paramInt1 + 30, paramInt2 + i - this.scrollY + 1, 0);
      this.subItem.drawAttributes(paramTranslatedCanvas, paramInt1 + 45, paramInt2 + i - this.scrollY);
      
      i += 13;
    }
    if (this.scrollable) {
      paramTranslatedCanvas.setClipRect(j, k, m, n);
    }
    paramTranslatedCanvas.getOriginX();
    paramTranslatedCanvas.getOriginY();
    paramTranslatedCanvas.getWidth();
    paramTranslatedCanvas.getHeight();
    paramTranslatedCanvas.setClipRect(paramInt1, paramInt2 + i, paramInt3, GameUtil.defaultFont.getHeight() + 5);
    
    paramTranslatedCanvas.setColor(this.tooltip.colorAt(10));
    
    paramTranslatedCanvas.drawString(this.tooltip.text, paramInt1 - this.textScroll + paramInt3 / 2, 
      paramInt2 + i, 0);
    paramTranslatedCanvas.setClipRect(j, k, m, n);
    if (GameUtil.defaultFont.stringWidth(this.tooltip.text) >= paramInt3)
    {
      this.textScroll += 1;
      if (paramInt1 - this.textScroll + paramInt3 / 2 + GameUtil.defaultFont.stringWidth(this.tooltip.text) <= paramInt1) {
        this.textScroll = (-paramInt3 / 2);
      }
    }
    else
    {
      this.textScroll = (paramInt3 / 2);
    }
    if ((this.tooltip != null) && (!this.tooltip.text.equals(""))) {
      i += GameUtil.defaultFont.getHeight();
    }
    if (this.scrollable)
    {
      if (paramInt2 + i - this.scrollY < paramInt2) {
        this.scrollY = (-paramInt4);
      }
    }
    else if (paramInt2 + i > GameData.screenHeight) {}
    return 0;
  }
  
  public final void resetScroll()
  {
    this.textScroll = 0;
  }
  
  public final int measureHeight(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i = 0;
    if ((!GameData.spriteMode) || (this.sprite == null))
    {
      i += GameUtil.defaultFont.getHeight() + 3;
      if (this.rarity == 2) {
        i += 13;
      }
      if (this.attributes != null) {
        for (paramInt1 = 0; paramInt1 < this.attributes.length; paramInt1++)
        {
          paramInt2 = getAttrValue(this.attributes[paramInt1]);
          int icon = getAttrIconIndex(getAttrType(this.attributes[paramInt1]));
          if (icon != -1)
          {
            if ((paramInt1 % 2 == 1) || (paramInt1 == this.attributes.length - 1)) {
              i += 13;
            }
          }
          else
          {
            ResourceTable.nameById(getAttrType(this.attributes[paramInt1]));
            
            i += GameUtil.defaultFont.getHeight();
          }
        }
      }
      if (this.subItem != null) {
        i += 13;
      }
    }
    if ((this.tooltip != null) && (!this.tooltip.text.equals(""))) {
      i += GameUtil.defaultFont.getHeight();
    }
    return i;
  }
  
  public final int getHeight()
  {
    return measureHeight(0, 0, 0, 0);
  }
  
  public final void drawAttributes(TranslatedCanvas paramTranslatedCanvas, int paramInt1, int paramInt2)
  {
    int i = 0;
    if (this.attributes != null) {
      for (int j = 0; j < this.attributes.length; j++)
      {
        int k = getAttrValue(this.attributes[j]);
        int icon = getAttrIconIndex(getAttrType(this.attributes[j])); if (icon == -1) {
          paramTranslatedCanvas.drawStringOutlined(ResourceTable.nameById(getAttrType(this.attributes[j])) + ":" + k, paramInt1, 
            paramInt2 + i, 0, k >= 0 ? 65280 : 16711680);
          i += GameUtil.defaultFont.getHeight();
        }
        else
        {
          Dialog.fontSprite.setFrame(icon);
          Dialog.fontSprite.setPosition(paramInt1 - 2, paramInt2 + i);
          
          Dialog.fontSprite.draw(paramTranslatedCanvas);
          
          PanelDraw.drawNumber(paramTranslatedCanvas, GameData.loadImageAlt("shuzi4"), k, paramInt1 + 20, paramInt2 + i, 0, 1);
          
          i += 13;
        }
      }
    }
  }
  
  public static final int getAttrIconIndex(int paramInt)
  {
    int i = -1;
    switch (paramInt)
    {
    case 1: 
      i = 22;
      break;
    case 2: 
      i = 23;
      break;
    case 8: 
      i = 24;
      break;
    case 9: 
      i = 25;
      break;
    case 10: 
      i = 26;
      break;
    case 11: 
      i = 27;
      break;
    case 13: 
      i = 28;
      break;
    case 17: 
      i = 29;
      break;
    case 19: 
      i = 30;
      break;
    case 20: 
      i = 31;
      break;
    case 21: 
      i = 32;
      break;
    case 22: 
      i = 33;
      break;
    }
    return i;
  }
}
