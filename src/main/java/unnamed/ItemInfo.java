package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ItemInfo
  extends Item
{
  public byte quality;
  public static boolean debugMode = false;
  public short requiredLevel;
  public byte maxStack;
  public byte charges = 1;
  public ItemInfo subItem;
  private static Image gemstoneImage = GameUtil.loadImage("/res/ui/gemstone.png");
  public int[] attributes;
  public int extraValue = 0;
  public int price;
  public boolean equipped;
  public String label;
  public byte tradeFlags = 3;
  public int buyPrice = 0;
  public short[] passiveSkillIds;
  public short skillId;
  public short slotFlags;
  private int[] requirements;
  public int locked = 0;
  public Skill skill;
  private Skill[] passiveSkills;
  private boolean scrollable;
  public byte battleFlag; // 1: 只能在地图上使用 (战斗中不能用)
  
  public final boolean checkRequirements(Widget paramWidget, Character paramCharacter)
  {
    int i;
    if (paramCharacter.level >= this.requiredLevel)
    {
      if (this.requirements != null)
      {
        if ((this.category == 8) && (this.charges <= 0)) {
          return false;
        }
        i = 0;
        for (;;)
        {
          if (i >= this.requirements.length) {
            return true;
          }
          int j = getAttrType(this.requirements[i]);
          
          int k = getAttrValue(this.requirements[i]);
          if (paramCharacter.getStatById(j) < k)
          {
            GameManager.showMessage(paramWidget, ResourceTable.nameById(j) + "不够！");
            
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
    if (this.skill != null) {
      return this.skill.getCost();
    }
    return 0;
  }
  
  public final byte getAmount()
  {
    if (this.skill != null) {
      return this.skill.cooldown;
    }
    return 0;
  }
  
  public final Skill getSkill()
  {
    if (this.skill != null) {
      return this.skill;
    }
    if (this.skillId > 0)
    {
      this.skill = GameManager.findSkillCopy(this.skillId);
      return this.skill;
    }
    this.skill = GameManager.findSkillCopy(82);
    return this.skill;
  }
  
  public final void initSkills(Character paramCharacter)
  {
    int i;
    if (this.skillId > 0)
    {
      this.skill = GameManager.findSkillCopy(this.skillId);
      this.skill.name = this.name;
      this.skill.owner = paramCharacter;
      this.skill.tooltip = this.tooltip;
    }
    if (this.passiveSkillIds != null)
    {
      this.passiveSkills = new Skill[this.passiveSkillIds.length];
      i = 0;
      for (;;)
      {
        if (i >= this.passiveSkills.length) {
          return;
        }
        this.passiveSkills[i] = GameManager.findSkillCopy(this.passiveSkillIds[i]);
        this.passiveSkills[i].owner = paramCharacter;
        this.passiveSkills[i].resolve();
        i++;
      }
    }
  }
  
  public final void releaseSkills()
  {
    this.skill = null;
    if (this.passiveSkills != null)
    {
      int i = 0;
      for (;;)
      {
        if (i >= this.passiveSkills.length) {
          return;
        }
        if (this.passiveSkills[i] != null)
        {
          this.passiveSkills[i].removeEffects();
          this.passiveSkills[i] = null;
        }
        i++;
      }
    }
  }
  
  public final ItemInfo copy()
  {
    ItemInfo localItemInfo = new ItemInfo();
    super.copyTo(localItemInfo);
    localItemInfo.maxStack = this.maxStack;
    localItemInfo.attributes = this.attributes;
    localItemInfo.passiveSkillIds = this.passiveSkillIds;
    localItemInfo.skillId = this.skillId;
    localItemInfo.tradeFlags = this.tradeFlags;
    localItemInfo.requiredLevel = this.requiredLevel;
    localItemInfo.slotFlags = this.slotFlags;
    localItemInfo.tooltip = this.tooltip;
    localItemInfo.requirements = this.requirements;
    localItemInfo.buyPrice = this.buyPrice;
    localItemInfo.quality = this.quality;
    localItemInfo.battleFlag = this.battleFlag;
    return localItemInfo;
  }
  
  public final void drawItem(TranslatedCanvas paramTranslatedCanvas, int paramInt1, int paramInt2, int paramInt3)
  {
    if (this.locked > 0)
    {
      super.drawSlot(paramTranslatedCanvas, paramInt1, paramInt2, paramInt3, true);
      return;
    }
    super.drawItem(paramTranslatedCanvas, paramInt1, paramInt2, paramInt3);
    if ((this.maxStack > 0) && (this.charges > 0)) {
      PanelDraw.drawDigits(paramTranslatedCanvas, num3Image, this.charges, 11, paramInt1 + 18, paramInt2 + 18, 40, 0);
    }
  }
  
  public static final ItemInfo read(DataInputStream paramDataInputStream)
    throws IOException
  {
    ItemInfo localItemInfo = Inventory.findItem(paramDataInputStream.readShort()).copy();
    if ((localItemInfo.category == 4) || (localItemInfo.category == 8)) {
      localItemInfo.charges = paramDataInputStream.readByte();
    }
    ItemInfo localItem = Inventory.findItem(paramDataInputStream.readShort());
    ItemInfo localSubItem;
    if (localItem == null) {
      localSubItem = localItem;
    } else {
      localSubItem = localItem.copy();
    }
    localItemInfo.subItem = localSubItem;
    return localItemInfo;
  }
  
  public static final void write(ItemInfo paramItem, DataOutputStream paramDataOutputStream)
    throws IOException
  {
    paramDataOutputStream.writeShort(paramItem.id);
    if ((paramItem.category == 4) || (paramItem.category == 8)) {
      paramDataOutputStream.writeByte(paramItem.charges);
    }
    if (paramItem.subItem != null) {
      paramDataOutputStream.writeShort(paramItem.subItem.id);
    } else {
      paramDataOutputStream.writeShort(-1);
    }
  }
  
  public final void readFields(DataInputStream paramDataInputStream)
    throws IOException
  {
    this.id = paramDataInputStream.readShort();
    this.name = paramDataInputStream.readUTF();
    this.iconIndex = paramDataInputStream.readShort();
    this.buyPrice = paramDataInputStream.readInt();
    this.requiredLevel = paramDataInputStream.readShort();
    
    byte b1;
    if ((b1 = paramDataInputStream.readByte()) > 0)
    {
      this.attributes = new int[b1];
      for (int i = 0; i < this.attributes.length; i++) {
        this.attributes[i] = paramDataInputStream.readInt();
      }
    }
    this.skillId = paramDataInputStream.readShort();
    if ((b1 = paramDataInputStream.readByte()) > 0)
    {
      this.passiveSkillIds = new short[b1];
      for (int i = 0; i < this.passiveSkillIds.length; i++) {
        this.passiveSkillIds[i] = paramDataInputStream.readShort();
      }
    }
    if ((b1 = paramDataInputStream.readByte()) > 0)
    {
      this.requirements = new int[b1];
      for (int i = 0; i < this.requirements.length; i++) {
        this.requirements[i] = paramDataInputStream.readInt();
      }
    }
    this.maxStack = paramDataInputStream.readByte();
    this.category = paramDataInputStream.readByte();
    this.slotFlags = paramDataInputStream.readShort();
    this.tradeFlags = paramDataInputStream.readByte();
    this.tooltip = new RichText(paramDataInputStream.readUTF());
    
    this.quality = paramDataInputStream.readByte();
    this.battleFlag = paramDataInputStream.readByte();
  }
  
  public final boolean isReady(Widget paramWidget)
  {
    if (this.skill != null) {
      return this.skill.isReady(paramWidget);
    }
    return true;
  }
  
  public final int drawInfo(TranslatedCanvas paramTranslatedCanvas, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i = 0;
    int j = paramTranslatedCanvas.getClipX();
    int k = paramTranslatedCanvas.getClipY();
    int m = paramTranslatedCanvas.getClipWidth();
    int n = paramTranslatedCanvas.getClipHeight();
    if ((GameData.spriteMode) && (this.skill != null))
    {
      this.skill.drawInfo(paramTranslatedCanvas, paramInt1, paramInt2, paramInt3, paramInt4);
      return 0;
    }
    if (this.scrollable) {
      paramTranslatedCanvas.setClipRect(paramInt1, paramInt2, paramInt3, paramInt4 - GameUtil.defaultFont.getHeight());
    }
    paramTranslatedCanvas.drawStringWithOutline(this.name, paramInt1 + paramInt3 / 2 - GameUtil.defaultFont.stringWidth(this.name) / 2, paramInt2 + i - this.scrollY + 3, 0, 16777215, true, 0);
    
    i += GameUtil.defaultFont.getHeight() + 3;
    if (this.category == 2)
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
    paramTranslatedCanvas.getClipX();
    paramTranslatedCanvas.getClipY();
    paramTranslatedCanvas.getClipWidth();
    paramTranslatedCanvas.getClipHeight();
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
    if ((!GameData.spriteMode) || (this.skill == null))
    {
      i += GameUtil.defaultFont.getHeight() + 3;
      if (this.category == 2) {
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
